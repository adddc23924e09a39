/*
 * Shows a list of saved bank accounts, one row each, with the account number and routing number as
 * colour-styled label/value HTML and the holder name in plain text. A check icon appears on rows
 * whose BankDetail reports itself selected. Taps on the delete icon or anywhere else on the row
 * are passed back to BankDetailActivity with the tapped BankDetail, which decides what to do. The
 * adapter reads from the list passed in, so the activity changes rows by editing that list and
 * notifying the adapter.
 */
package com.renvirel.provider.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvirel.provider.BankDetailActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.models.datamodels.BankDetail;

import java.util.List;

public class BankDetailAdapter extends RecyclerView.Adapter<BankDetailAdapter.BankDetailViewHolder> {

    /**
     * Assigned from the constructor argument, so the adapter reads the caller's list directly and
     * sees any later changes to it.
     */
    private List<BankDetail> bankDetails;
    private BankDetailActivity activity;

    public BankDetailAdapter(BankDetailActivity activity, List<BankDetail> bankDetails) {
        this.activity = activity;
        this.bankDetails = bankDetails;
    }

    /**
     * Android N added an overload that takes a mode flag; older releases only have the
     * single-argument form, so the version check picks the call that exists on the device.
     */
    public static Spanned fromHtml(String htmlString) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlString);
        }
    }

    /**
     * Builds markup for a grey label and a dark value, for example label "Account No" and value
     * "1234" give a grey "Account No : " followed by a dark "1234".
     */
    private String formatLabelValue(String label, String value) {
        return "<font color=#707070>" + label + " : </font><font color=#1a1a19>" + value + "</font>";
    }

    @Override
    public BankDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_detail, parent, false);
        return new BankDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BankDetailViewHolder holder, int position) {
        BankDetail bankDetail = bankDetails.get(position);
        // Runs on every bind because holders are reused between rows.
        AppUtils.applyTextStyle(activity, holder.holderNameText);
        holder.accountNumberText.setText(fromHtml(formatLabelValue(activity.getResources().getString(R.string.text_account_no), bankDetail.getAccountNumber())));
        holder.holderNameText.setText(bankDetail.getBankAccountHolderName());
        holder.routingNumberText.setText(fromHtml(formatLabelValue(activity.getResources().getString(R.string.text_routing_number), bankDetail.getRoutingNumber())));
        // Both visibility states are set explicitly so a recycled row does not keep the icon from
        // a previously selected account.
        holder.selectedIcon.setVisibility(bankDetail.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return bankDetails.size();
    }

    /**
     * view holder class
     */
    protected class BankDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView selectedIcon, deleteButton;
        private CustomFontTextView accountNumberText, holderNameText, routingNumberText;

        public BankDetailViewHolder(View itemView) {
            super(itemView);
            accountNumberText = (CustomFontTextView) itemView.findViewById(R.id.tvBankAccountNumber);
            holderNameText = (CustomFontTextView) itemView.findViewById(R.id.tvAccountHolderName);
            deleteButton = (ImageView) itemView.findViewById(R.id.ivDeleteBankDetail);
            routingNumberText = (CustomFontTextView) itemView.findViewById(R.id.tvRoutingNumber);
            selectedIcon = (ImageView) itemView.findViewById(R.id.ivSelected);
            // The delete icon and the whole row share one listener, and onClick tells them apart
            // by view id.
            deleteButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row that is being removed has no adapter position, so its clicks are dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.ivDeleteBankDetail:
                    // Passes the BankDetail object instead of the position, so the activity works
                    // with the item itself.
                    activity.verifyAndDelete(bankDetails.get(getAdapterPosition()));
                    break;
                default:
                    activity.selectBankDetail(bankDetails.get(getAdapterPosition()));
                    break;
            }
        }
    }
}
