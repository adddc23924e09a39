/*
 * Displays completed orders grouped under date headers in one flat RecyclerView. The caller
 * supplies the orders list and a sorted set of positions that are headers; getItemViewType checks
 * that set, and header rows read the order at their own position for its date, so the list holds
 * one entry per row, headers included. Item rows show store image, price, number, time and profit,
 * and a click on a row asks the fragment to open that order's detail. isHeader serves the
 * item-decoration listener interface.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.fragments.OrderHistoryFragment;
import com.renvirel.provider.models.datamodels.OrderHistory;
import com.renvirel.provider.models.datamodels.StoreDetail;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ListItemDecoration.OrderHistoryListener;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.utils.Preferences;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

public class OrderHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OrderHistoryListener {

    private static final int HEADER = 1;
    private static final int ITEM = 2;

    private Context context;
    /**
     * Positions in the full list, indexed like orders, that render as date headers.
     */
    private TreeSet<Integer> headerPositions;
    private ArrayList<OrderHistory> orders;
    private OrderHistoryFragment listener;
    private ResponseParser formatters = ResponseParser.getInstance();

    public OrderHistoryAdapter(OrderHistoryFragment listener, TreeSet<Integer> headers, ArrayList<OrderHistory> orders) {
        this.orders = orders;
        this.headerPositions = headers;
        this.listener = listener;
    }

    /**
     * Formats yesterday in isoDateFormat so it can be compared as a string with a header's
     * completedAt value.
     */
    private String getYesterdayDate() {
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        return formatters.isoDateFormat.format(c.getTime());
    }

    @Override
    public boolean isHeader(int viewType) {
        return viewType == HEADER;
    }

    @Override
    public int getItemCount() {
        // The row count is the orders list size; header positions are counted within it, not added
        // to it.
        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        return headerPositions.contains(position) ? HEADER : ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The Context used below is assigned in onCreateViewHolder, so binding relies on a holder
        // having been created first.
        try {
            OrderHistory order = orders.get(position);
            String today = formatters.isoDateFormat.format(new Date());
            String completedAt = order.getCompletedAt();
            if (holder instanceof HeaderViewHolder) {
                AppUtils.applyTextStyle(context, ((HeaderViewHolder) holder).dateText);
                // Header rows compare completedAt as a plain string with today's and yesterday's
                // isoDateFormat output, so their completedAt must be in that format; any other
                // date is parsed and shown as the suffixed day number, a space and the
                // monthYearFormat text.
                if (completedAt.equals(today))
                    ((HeaderViewHolder) holder).dateText.setText(context.getString(R.string.text_today));
                else if (completedAt.equals(getYesterdayDate()))
                    ((HeaderViewHolder) holder).dateText.setText(context.getString(R.string.text_yesterday));
                else {
                    Date date = formatters.isoDateFormat.parse(order.getCompletedAt());
                    String dayWithSuffix = AppUtils.getDayWithSuffix((Integer.valueOf(formatters.dayOfMonthFormat.format(date))));
                    String month = formatters.monthYearFormat.format(date);

                    ((HeaderViewHolder) holder).dateText.setText(dayWithSuffix + " " + month);
                }
            } else {
                OrderHistoryItemHolder orderHistoryItemHolder = (OrderHistoryItemHolder) holder;
                StoreDetail detail = order.getStoreDetail();

                // The store image URL is the Preferences base URL plus the store's path, with the
                // placeholder used while loading and on error.
                ImageRequest<Drawable> imageRequest = ImageLoader.with(context).load(Preferences.getInstance(context).getImageBaseUrl() + detail.getImageUrl());
                imageRequest.centerCrop();
                imageRequest.placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder, null));
                imageRequest.error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder, null));
                imageRequest.into(orderHistoryItemHolder.image);

                // Any delivery status other than 25 shows the canceled icon and tints the image
                // with the translucent white colour; status 25 hides the icon and applies a
                // transparent filter. Both are reset on each bind because holders are recycled.
                if (order.getDeliveryStatus() != 25) {
                    orderHistoryItemHolder.canceledIcon.setVisibility(View.VISIBLE);
                    orderHistoryItemHolder.image.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.color_app_transparent_white, null));

                } else {
                    orderHistoryItemHolder.canceledIcon.setVisibility(View.GONE);
                    orderHistoryItemHolder.image.setColorFilter(ResourcesCompat.getColor(context.getResources(), android.R.color.transparent, null));

                }
                orderHistoryItemHolder.price.setText(order.getCurrency() + formatters.priceFormat.format(order.getTotal()));
                orderHistoryItemHolder.storeName.setText(detail.getName());
                String orderNumber = context.getResources().getString(R.string.text_request_number) + " #" + order.getUniqueId();
                orderHistoryItemHolder.orderNumber.setText(orderNumber);
                // Item rows parse completedAt with utcDateTimeFormat, a different format from the
                // header rows' string check, and show the 12-hour time in upper case.
                String orderTime = formatters.time12hFormat.format(formatters.utcDateTimeFormat.parse(order.getCompletedAt()));
                orderHistoryItemHolder.orderTime.setText(orderTime.toUpperCase());

                // The divider is hidden on the last row and on any row directly above a header;
                // e.g. with headers {0, 3} and six rows, rows 2 and 5 hide it while rows 1 and 4
                // show it.
                if (orders.size() - 1 == position || headerPositions.contains(position + 1)) {
                    orderHistoryItemHolder.divider.setVisibility(View.GONE);
                } else {
                    orderHistoryItemHolder.divider.setVisibility(View.VISIBLE);
                }
                String profit = context.getResources().getString(R.string.text_profit)+" : "+order.getCurrency() + formatters.priceFormat.format(order.getProviderProfit());
                orderHistoryItemHolder.providerProfit.setText(profit);
            }
        } catch (ParseException e) {
            // On a parse failure the error is logged and the row keeps whatever text was set up to
            // that point, including values left from a recycled binding.
            Logger.logError(OrderHistoryAdapter.class.getName(), e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == HEADER) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_product_header, parent, false);
            return new HeaderViewHolder(headerView);
        }
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_hsitory, parent, false);
        return new OrderHistoryItemHolder(convertView);
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView dateText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            dateText = (CustomFontTextView) itemView.findViewById(R.id.tvStoreProductName);
        }
    }

    protected class OrderHistoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomFontTextViewTitle storeName, price;
        CustomFontTextView orderTime, orderNumber,providerProfit;
        ImageView image, canceledIcon;
        View divider;

        public OrderHistoryItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.ivHistoryStoreImage);
            storeName = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvHistoryStoreName);
            orderTime = (CustomFontTextView) itemView.findViewById(R.id.tvHistoryOrderTime);
            price = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvHistoryOrderPrice);
            orderNumber = (CustomFontTextView) itemView.findViewById(R.id.tvHistoryOrderNumber);
            divider = itemView.findViewById(R.id.viewDivProductItem);
            canceledIcon = (ImageView) itemView.findViewById(R.id.ivCanceled);
            providerProfit = (CustomFontTextView) itemView.findViewById(R.id.tvProviderProfit);
            // Only the llProduct child receives clicks, not the whole row view.
            itemView.findViewById(R.id.llProduct).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llProduct:
                    // getAdapterPosition maps the click to the row's current place in orders, and
                    // that order's id is passed to the fragment.
                    listener.openOrderDetail(orders.get(getAdapterPosition()).getId());
                    break;
            }
        }
    }
}
