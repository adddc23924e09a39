/*
 * Shows wallet transactions. Each row gets a date and a 12-hour time parsed from the UTC creation
 * time, an id label, a comment label from getStatusLabel, and a signed, colored amount chosen by
 * the wallet status. The fragment is used only for resources. All binding sits inside one try
 * block.
 */
package com.renvirel.provider.adapter;

import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.fragments.WalletHistoryFragment;
import com.renvirel.provider.models.datamodels.WalletHistory;
import com.renvirel.provider.parser.ResponseParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.WalletHistoryHolder> {

    private ArrayList<WalletHistory> histories;

    /**
     * A fragment, used here only through getResources().
     */
    private WalletHistoryFragment activity;

    public WalletHistoryAdapter(WalletHistoryFragment activity, ArrayList<WalletHistory> histories) {
        this.histories = histories;
        this.activity = activity;
    }

    /**
     * Public and static so it can be used without an adapter. Codes 1 to 8 each map to one string
     * resource, and any other code returns "NA"; for example, 4 gives the "order charged" text.
     */
    public static String getStatusLabel(Resources resources, int statusCode) {
        String status = "NA";
        switch (statusCode) {
            case 1:
                status = resources.getString(R.string.text_wallet_status_added_by_admin);
                break;
            case 2:
                status = resources.getString(R.string.text_wallet_status_added_by_card);
                break;
            case 3:
                status = resources.getString(R.string.text_wallet_status_added_by_referral);
                break;
            case 4:
                status = resources.getString(R.string.text_wallet_status_order_charged);
                break;
            case 5:
                status = resources.getString(R.string.text_wallet_status_order_refund);
                break;
            case 6:
                status = resources.getString(R.string.text_wallet_status_order_profit);
                break;
            case 7:
                status = resources.getString(R.string.text_wallet_status_order_cancellation_charge);
                break;
            case 8:
                status = resources.getString(R.string.text_wallet_status_wallet_request_charge);
        }
        return status;
    }

    @Override
    public void onBindViewHolder(WalletHistoryHolder holder, int position) {
        WalletHistory history = histories.get(position);
        try {

            // Parsing comes first. If it fails, every setter below is skipped, the row's views
            // keep whatever they last held, and the error is only logged.
            Date date = ResponseParser.getInstance().utcDateTimeFormat.parse(history.getCreatedAt());

            holder.date.setText(ResponseParser.getInstance().shortDateFormat.format(date));
            holder.time.setText(ResponseParser.getInstance().time12hFormat.format(date));

            // The id label, a space, then the transaction's unique id.
            holder.withdrawalId.setText((activity.getResources().getString(R.string.text_id) + " " + history.getUniqueId()));

            holder.state.setText(getStatusLabel(activity.getResources(), history.getWalletCommentId()));

            // wallet status 1: amount added, 2: amount deducted
            switch (history.getWalletStatus()) {
                // Added funds get the "added" color on both the indicator and the amount. The text
                // is "+", the formatted amount, a space, and the to-currency code; 12.5 gives "+",
                // the formatted 12.5, then the code.
                case 1:
                    holder.statusIndicator.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_wallet_added, null));
                    holder.amount.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_wallet_added, null));
                    holder.amount.setText(("+" +
                            ResponseParser.getInstance().priceFormat.format(history.getAddedWallet())
                            + " " + history.getToCurrencyCode()));
                    break;

                // Deducted funds use the "deduct" color, a "-" sign, the same added-wallet amount,
                // and the from-currency code. Any other status matches no case and leaves the
                // indicator and amount as they were.
                case 2:
                    holder.statusIndicator.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_wallet_deduct, null));
                    holder.amount.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_wallet_deduct, null));
                    holder.amount.setText(("-" +
                            ResponseParser.getInstance().priceFormat.format(history.getAddedWallet())
                            + " " + history.getFromCurrencyCode()));
                    break;
            }
        } catch (ParseException e) {
            Logger.logError(WalletHistoryAdapter.class.getName(), e);
        }
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public WalletHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_history, parent, false);
        return new WalletHistoryHolder(view);
    }

    protected class WalletHistoryHolder extends RecyclerView.ViewHolder {

        CustomFontTextView date, time, withdrawalId;

        CustomFontTextViewTitle amount, state;

        View statusIndicator;

        public WalletHistoryHolder(View itemView) {
            super(itemView);
            withdrawalId = (CustomFontTextView) itemView.findViewById(R.id.tvWithdrawalID);
            amount = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvTransactionAmount);
            date = (CustomFontTextView) itemView.findViewById(R.id.tvTransactionDate);
            state = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvTransactionState);
            time = (CustomFontTextView) itemView.findViewById(R.id.tvTransactionTime);
            statusIndicator = itemView.findViewById(R.id.ivWalletStatus);
        }
    }

}
