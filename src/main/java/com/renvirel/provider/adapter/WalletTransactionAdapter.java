/*
 * Binds a list of withdrawal requests to rows for WalletTransactionFragment. The fragment supplies
 * the resources for labels and handles the cancel and detail taps. Creation times are parsed from
 * the UTC string with the ResponseParser singleton's formats. The adapter keeps the caller's list
 * as passed, not a copy, so item counts follow that list.
 */
package com.renvirel.provider.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.fragments.WalletTransactionFragment;
import com.renvirel.provider.models.datamodels.WalletRequestDetail;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * One row per withdrawal request: date, time, id, status and requested amount. A tap opens the
 * request's detail; the cancel control, shown only while the request is still created (status 1),
 * asks the fragment to cancel it.
 */
public class WalletTransactionAdapter extends RecyclerView.Adapter<WalletTransactionAdapter.WalletTransactionHolder> {

    /**
     * The same list object the caller passed in; getItemCount and onBindViewHolder read it
     * directly.
     */
    private ArrayList<WalletRequestDetail> requestDetails;

    /**
     * Source of resources for every label and the receiver of cancel and detail taps.
     */
    private WalletTransactionFragment fragment;

    public WalletTransactionAdapter(WalletTransactionFragment fragment, ArrayList<WalletRequestDetail> requestDetails) {
        this.fragment = fragment;
        this.requestDetails = requestDetails;
    }

    /**
     * Status codes 1 to 5 map to created, accepted, transferred, completed and cancelled. Any
     * other value shows the literal "NA".
     */
    private String getStatusLabel(int status) {
        switch (status) {
            case 1:
                return fragment.getResources().getString(R.string.text_wallet_status_created);
            case 2:
                return fragment.getResources().getString(R.string.text_wallet_status_accepted);
            case 3:
                return fragment.getResources().getString(R.string.text_wallet_status_transferred);
            case 4:
                return fragment.getResources().getString(R.string.text_wallet_status_completed);
            case 5:
                return fragment.getResources().getString(R.string.text_wallet_status_cancelled);
            default:
                return "NA";
        }
    }

    @Override
    public WalletTransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_transaction, parent, false);
        return new WalletTransactionHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletTransactionHolder holder, int position) {
        // Final so the click listeners below capture this row's request.
        final WalletRequestDetail detail = requestDetails.get(position);
        // On a parse error this bind leaves the date and time views untouched, so a reused holder
        // keeps its earlier text.
        try {
            Date date = ResponseParser.getInstance().utcDateTimeFormat.parse(detail.getCreatedAt());
            holder.date.setText(ResponseParser.getInstance().shortDateFormat.format(date));
            holder.time.setText(ResponseParser.getInstance().time12hFormat.format(date));
        } catch (ParseException e) {
            Logger.logError(WalletTransactionAdapter.class.getName(), e);
        }
        holder.withdrawalId.setText(fragment.getResources().getString(R.string.text_id) + " " + detail.getUniqueId());
        holder.state.setText(getStatusLabel(detail.getWalletStatus()));
        // The amount is followed by the admin currency code, for example the formatted amount then
        // " USD".
        holder.amount.setText(ResponseParser.getInstance().priceFormat.format(detail.getRequestedWalletAmount())
                + " " + detail.getAdminCurrencyCode());
        // Set on every bind because holders are reused. A cancelled or completed request must hide
        // the control a created one showed.
        holder.cancel.setVisibility(detail.getWalletStatus() == 1 ? View.VISIBLE : View.GONE);
        // Listeners are replaced on each bind, so a recycled row acts on its current request.
        // Cancel needs only the request id.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showCancelDialog(detail.getId());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row opens the detail, with the full request object.
                fragment.openTransactionDetail(detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return requestDetails.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding only sets values.
     */
    protected class WalletTransactionHolder extends RecyclerView.ViewHolder {

        CustomFontTextView date, time, withdrawalId, cancel;

        CustomFontTextViewTitle amount, state;

        public WalletTransactionHolder(View itemView) {
            super(itemView);
            date = (CustomFontTextView) itemView.findViewById(R.id.tvTransactionDate);
            time = (CustomFontTextView) itemView.findViewById(R.id.tvTransactionTime);
            withdrawalId = (CustomFontTextView) itemView.findViewById(R.id.tvWithdrawalID);
            state = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvTransactionState);
            amount = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvTransactionAmount);
            cancel = (CustomFontTextView) itemView.findViewById(R.id.tvCancelRequest);
        }
    }
}
