/*
 * Fills one RecyclerView row for each available order, using only the first Order inside each
 * AvailableOrder. onCreateViewHolder inflates the row and saves the parent's context in a field,
 * and onBindViewHolder later reads that field for string lookups. Each bind sets the store name,
 * the first pickup and destination addresses, a status label, the order number and the store
 * image. It also sets an optional pickup time line, parsed and reformatted through the shared
 * ResponseParser instance.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvirel.provider.AvailableDeliveryActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.provider.models.datamodels.AvailableOrder;
import com.renvirel.provider.models.datamodels.Order;
import com.renvirel.provider.parser.ResponseParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.DeliveryHolder> {

    /**
     * The list passed to the constructor is kept by reference, and getItemCount reads its current
     * size.
     */
    private ArrayList<AvailableOrder> orders;

    private ResponseParser formatters;

    private AvailableDeliveryActivity activity;

    /**
     * Stays null until the first onCreateViewHolder call, which RecyclerView always makes before
     * any bind.
     */
    private Context context;

    public DeliveryAdapter(AvailableDeliveryActivity activity, ArrayList<AvailableOrder> orders) {
        this.orders = orders;
        formatters = ResponseParser.getInstance();
        this.activity = activity;
    }

    /**
     * Only code 9 maps to a string. Any other code returns the empty string, so the status view
     * shows nothing.
     */
    private String getStatusMessage(int statusCode) {
        String status = "";
        switch (statusCode) {
            // 9: newly available delivery
            case 9:
                status = activity.getResources().getString(R.string.msg_new_delivery);
                break;
        }
        return status;
    }

    @Override
    public void onBindViewHolder(DeliveryHolder holder, int position) {
        // Only the first inner order is shown. An entry with an empty order list throws
        // IndexOutOfBoundsException here.
        Order order = orders.get(position).getOrderList().get(0);
        try {
            // A null or empty ready time hides the date line. Setting GONE here also clears a line
            // that a recycled row had shown.
            if (TextUtils.isEmpty(order.getEstimatedTimeForReadyOrder())) {
                holder.deliveryDate.setVisibility(View.GONE);
            } else {
                // The UTC string is parsed and then reformatted for display. The text becomes the
                // "pick up after" string, a space, and the formatted date.
                Date date = formatters.utcDateTimeFormat.parse(order.getEstimatedTimeForReadyOrder());
                holder.deliveryDate.setText((context.getResources().getString(R.string.text_pick_up_order_after) + " " + formatters.dateTimeFormat.format(date)));
                holder.deliveryDate.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            // A ready time in another format hides the date line. The rest of the row is still
            // bound below.
            holder.deliveryDate.setVisibility(View.GONE);
            Logger.logError(DeliveryAdapter.class.getName(), e);
        }
        holder.customerName.setText(order.getStoreName());
        // Uses the first pickup and the first destination address. Either list being empty throws.
        holder.addressOne.setText(order.getPickupAddresses().get(0).getAddress());
        holder.addressTwo.setText(order.getDestinationAddresses().get(0).getAddress());
        holder.deliveryStatus.setText(getStatusMessage(order.getDeliveryStatus()));
        // Gives the order number label, then " #", then the unique id; id 42 gives the label
        // followed by " #42".
        String orderId = (context.getResources().getString(R.string.text_order_number) + " #" + order.getOrderUniqueId());
        holder.orderNumber.setText(orderId);
        // The image URL is the stored base URL joined directly to the store image path. The same
        // placeholder is shown while loading and on error.
        ImageRequest<Drawable> request = ImageLoader.with(activity).load(Preferences.getInstance(activity).getImageBaseUrl() + order.getStoreImage());
        request.centerCrop();
        request.placeholder(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.placeholder, null));
        request.error(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.placeholder, null));
        request.into(holder.customerImage);
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public DeliveryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saves the context used by onBindViewHolder for its resource strings.
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_delivery, parent, false);
        return new DeliveryHolder(view);
    }

    /**
     * Looks up every row view once per inflated layout, so binding only sets values.
     */
    protected class DeliveryHolder extends RecyclerView.ViewHolder {
        ImageView customerImage;

        CustomFontTextViewTitle customerName;

        CustomFontTextView deliveryDate, addressOne, addressTwo, deliveryStatus, orderNumber;

        public DeliveryHolder(View itemView) {
            super(itemView);
            customerImage = (ImageView) itemView.findViewById(R.id.ivCustomerImage);
            customerName = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvCustomerName);
            deliveryDate = (CustomFontTextView) itemView.findViewById(R.id.tvDeliveryDate);
            addressOne = (CustomFontTextView) itemView.findViewById(R.id.tvAddressOne);
            addressTwo = (CustomFontTextView) itemView.findViewById(R.id.tvAddressTwo);
            deliveryStatus = (CustomFontTextView) itemView.findViewById(R.id.tvDeliveryStatus);
            orderNumber = (CustomFontTextView) itemView.findViewById(R.id.tvOrderNumber);
        }
    }
}
