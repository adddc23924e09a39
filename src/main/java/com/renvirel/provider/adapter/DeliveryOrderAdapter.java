/*
 * Renders available delivery orders for AvailableDeliveryActivity, one card per AvailableOrder
 * built from its first Order. The delivery status code decides most of the row. Codes 11, 13 and
 * 15 show the store with a pickup and a destination address, plus a pickup time when one is known.
 * Codes 17, 19 and 21 show the customer with only the destination address. A status message, order
 * number and an image loaded from the preferences' base URL complete the row. Date formats come
 * from the shared ResponseParser instance.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvirel.provider.AvailableDeliveryActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.provider.models.datamodels.Addresses;
import com.renvirel.provider.models.datamodels.AvailableOrder;
import com.renvirel.provider.models.datamodels.Order;
import com.renvirel.provider.parser.ResponseParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * adapter for order list showing on delivery types order
 */
public class DeliveryOrderAdapter extends RecyclerView.Adapter<DeliveryOrderAdapter.OrderViewHolder> {

    private ArrayList<AvailableOrder> orders;
    /**
     * Captured in onCreateViewHolder and used by onBindViewHolder; RecyclerView always creates a
     * holder before binding it, so it is set by the time binding runs.
     */
    private Context context;
    private AvailableDeliveryActivity activity;
    /**
     * Shared singleton whose date format fields both parse server timestamps and format them for
     * display.
     */
    private ResponseParser formatters;

    public DeliveryOrderAdapter(AvailableDeliveryActivity activity, ArrayList<AvailableOrder> orders) {
        this.orders = orders;
        formatters = ResponseParser.getInstance();
        this.activity = activity;

    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_delivery, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // Only the first Order of each AvailableOrder is shown; the inner list must not be empty.
        Order order = orders.get(position).getOrderList().get(0);
        try {
            // Example: status 13 with a non-empty estimated time shows "pick up order after" plus
            // the formatted time, while status 17 or an empty time hides the line.
            if (!TextUtils.isEmpty(order.getEstimatedTimeForReadyOrder()) && (order.getDeliveryStatus() == 11 ||
                    order.getDeliveryStatus() == 13 || order.getDeliveryStatus() == 15)) {
                // The timestamp is read with the UTC format and redisplayed with dateTimeFormat.
                Date date = formatters.utcDateTimeFormat.parse(order.getEstimatedTimeForReadyOrder());
                holder.pickupTimeText.setText(context.getResources().getString(R.string.text_pick_up_order_after) + " " + formatters.dateTimeFormat.format(date));
                holder.pickupTimeText.setVisibility(View.VISIBLE);
            } else {
                holder.pickupTimeText.setVisibility(View.GONE);
            }
            String name, imageUrl;

            // In delivering states the row identifies the customer; otherwise it identifies the
            // store and shows both addresses.
            if (isDeliveringStatus(order.getDeliveryStatus())) {
                name = order.getUserFirstName() + " " + order.getUserLastName();
                imageUrl = Preferences.getInstance(context).getImageBaseUrl() + order.getUserImage();
                // Only the first destination address is shown, and that list must not be empty.
                holder.destinationText.setText(order.getDestinationAddresses().get(0).getAddress());
                holder.addressOneLayout.setVisibility(View.GONE);

            } else {
                name = order.getStoreName();
                imageUrl = Preferences.getInstance(context).getImageBaseUrl() + order.getStoreImage();
                holder.pickupAddressText.setText(order.getPickupAddresses().get(0).getAddress());
                holder.destinationText.setText(order.getDestinationAddresses().get(0).getAddress());
                holder.addressOneLayout.setVisibility(View.VISIBLE);
            }

            holder.nameText.setText(name);
            holder.statusText.setText(getStatusText(order.getDeliveryStatus()));
            String orderNumber = context.getResources().getString(R.string.text_order_number) + " " + "#" + order.getOrderUniqueId();
            holder.orderNumberText.setText(orderNumber);
            // The same placeholder drawable is used while loading and on failure, so a missing
            // image still fills the slot.
            ImageRequest<Drawable> request = ImageLoader.with(activity).load(imageUrl);
            request.centerCrop();
            request.placeholder(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.placeholder, null));
            request.error(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.placeholder, null));
            request.into(holder.imageView);
        } catch (ParseException e) {
            Logger.logError(DeliveryOrderAdapter.class.getName(),e);
        }
    }

    /**
     * Maps a delivery status code to a message, for example 17 gives the "picked order" string;
     * any code outside 11, 13, 15, 17, 19 and 21 gives an empty string.
     */
    private String getStatusText(int n) {
        Resources resources;
        int nRes;
        String msg = "";
        switch (n) {
            case 11:
                resources = activity.getResources();
                nRes = R.string.msg_delivery_man_accepted;
                break;
            case 13:
                resources = activity.getResources();
                nRes = R.string.msg_delivery_man_coming;
                break;
            case 15:
                resources = activity.getResources();
                nRes = R.string.msg_delivery_man_arrived;
                break;
            case 17:
                resources = activity.getResources();
                nRes = R.string.msg_delivery_man_picked_order;
                break;
            case 19:
                resources = activity.getResources();
                nRes = R.string.msg_delivery_man_started_delivery;
                break;
            case 21:
                resources = activity.getResources();
                nRes = R.string.msg_delivery_man_arrived_at_destination;
                break;
            default:
                return msg;
        }
        return resources.getString(nRes);
    }

    /**
     * The result is true only for 17, 19 and 21, so 13 gives false and 19 gives true.
     */
    private boolean isDeliveringStatus(int n) {
        return (n != 11 &&
                n != 13 &&
                n != 15) &&
                (n == 17 ||
                        n == 19 ||
                        n == 21);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Holder that caches the row's views once so binding does not search the layout again.
     */
    protected class OrderViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextViewTitle nameText;
        CustomFontTextView destinationText, statusText, pickupAddressText, pickupTimeText, orderNumberText;
        ImageView imageView;
        LinearLayout addressOneLayout;

        public OrderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivCustomerImage);
            nameText = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvCustomerName);
            pickupTimeText = (CustomFontTextView) itemView.findViewById(R.id.tvDeliveryDate);
            destinationText = (CustomFontTextView) itemView.findViewById(R.id.tvAddressTwo);
            pickupAddressText = (CustomFontTextView) itemView.findViewById(R.id.tvAddressOne);
            statusText= (CustomFontTextView) itemView.findViewById(R.id.tvDeliveryStatus);
            addressOneLayout =(LinearLayout) itemView.findViewById(R.id.llAddressOne);
            orderNumberText = (CustomFontTextView) itemView.findViewById(R.id.tvOrderNumber);
        }
    }
}
