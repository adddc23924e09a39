/*
 * Shows one payment-and-earnings row per entry of an order payment report. The list is typed as
 * Object, but onBindViewHolder casts each element to OrderPayment, so every entry must be one or
 * the bind throws ClassCastException. Amounts are written with the shared priceFormat and carry no
 * currency symbol; the Context passed in supplies the cash or card label.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.datamodels.OrderPayment;
import com.renvirel.provider.parser.ResponseParser;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {

    /**
     * Kept by reference to the caller's report list; its size and contents are read on each count
     * and bind.
     */
    private List<Object> payments;
    private ResponseParser formatters;
    private Context context;

    protected class PaymentViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView orderNumber, payBy, total, serviceFees, profit, paid, cash, earn;

        public PaymentViewHolder(View itemView) {
            super(itemView);
            orderNumber = (CustomFontTextView) itemView.findViewById(R.id.tvOderNumber);
            payBy = (CustomFontTextView) itemView.findViewById(R.id.tvPayBy);
            total = (CustomFontTextView) itemView.findViewById(R.id.tvTotal);
            serviceFees = (CustomFontTextView) itemView.findViewById(R.id.tvServiceFees);
            profit = (CustomFontTextView) itemView.findViewById(R.id.tvProfit);
            paid = (CustomFontTextView) itemView.findViewById(R.id.tvPaid);
            cash = (CustomFontTextView) itemView.findViewById(R.id.tvCash);
            earn = (CustomFontTextView) itemView.findViewById(R.id.tvEarn);
        }
    }

    public PaymentAdapter(Context context, List<Object> report) {
        payments = report;
        this.context = context;
        formatters = ResponseParser.getInstance();
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, int position) {
        OrderPayment p = (OrderPayment) payments.get(position);
        holder.orderNumber.setText(String.valueOf(p.getOrderUniqueId()));
        // The six amount fields map one to one from OrderPayment getters and share one formatter,
        // so a change to priceFormat changes them all at once.
        holder.total.setText(formatters.priceFormat.format(p.getTotal()));
        holder.serviceFees.setText(formatters.priceFormat.format(p.getTotalServicePrice()));
        holder.profit.setText(formatters.priceFormat.format(p.getTotalProviderIncome()));
        holder.paid.setText(formatters.priceFormat.format(p.getProviderPaidOrderPayment()));
        holder.cash.setText(formatters.priceFormat.format(p.getProviderHaveCashPayment()));
        holder.earn.setText(formatters.priceFormat.format(p.getPayToProvider()));
        // The cash flag picks between two localized strings; there is no third label.
        holder.payBy.setText(p.isPaymentModeCash() ? context.getResources().getString(R.string.text_cash) : context.getResources().getString(R.string.text_card));
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_and_earning, parent, false);
        return new PaymentViewHolder(view);
    }
}
