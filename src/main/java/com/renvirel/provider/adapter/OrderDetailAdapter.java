/*
 * Shows an order's products as an expandable list in which each product is one group. The group
 * header shows name, line total, an optional first image and a quantity-times-unit-price line;
 * each group has exactly one child that hosts a nested RecyclerView of that product's
 * specifications through a fresh SpecificationAdapter. The Context, currency and image flag come
 * from the constructor and are shared by every bind.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.models.datamodels.OrderProductItem;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.BaseExpandableAdapter;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Preferences;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class OrderDetailAdapter extends BaseExpandableAdapter<RecyclerView.ViewHolder> {

    /**
     * Header holders are inflated for -2 and the specification child for -1; any other view type
     * gives null.
     */
    private static final int SECTION = -2;
    private static final int ITEM = -1;

    private Context context;
    List<OrderProductItem> items;
    private String currency;
    /**
     * When false, the image view is hidden on every header even if the product has image URLs.
     */
    private boolean showImages;

    public OrderDetailAdapter(Context context, List<OrderProductItem> items, String currency, boolean showImages) {
        this.context = context;
        this.items = items;
        this.currency = currency;
        this.showImages = showImages;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        OrderItemViewHolder orderItemViewHolder = (OrderItemViewHolder) holder;
        // The group position indexes the items list directly, since getGroupCount returns its
        // size.
        OrderProductItem orderProductItem = items.get(groupPosition);
        orderItemViewHolder.itemName.setText(orderProductItem.getItemName());

        // The line total is written only when it is positive; otherwise a recycled row's total is
        // cleared.
        if (orderProductItem.getTotalItemAndSpecificationPrice() > 0.0)
            orderItemViewHolder.itemPrice.setText(currency + ResponseParser.getInstance().priceFormat.format(orderProductItem.getTotalItemAndSpecificationPrice()));
        else
            orderItemViewHolder.itemPrice.setText("");

        // Only the first URL in the list is used, prefixed with the image base URL from
        // Preferences; the placeholder serves both while loading and on failure. Visibility is set
        // in both branches because header holders are recycled.
        if (!orderProductItem.getImageUrl().isEmpty() && showImages) {
            ImageRequest<Drawable> imageRequest = ImageLoader.with(context).load(Preferences.getInstance(context).getImageBaseUrl() + orderProductItem.getImageUrl().get(0));
            imageRequest.centerCrop();
            imageRequest.placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder, null));
            imageRequest.error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder, null));
            imageRequest.into(orderItemViewHolder.itemImage);
            orderItemViewHolder.itemImage.setVisibility(View.VISIBLE);
        } else orderItemViewHolder.itemImage.setVisibility(View.GONE);

        // The unit price is item price plus specification price; e.g. item 10 and specifications
        // 2.5 with quantity 3 give the Qty label, " 3 X ", the currency and 12.5 as priceFormat
        // renders it. When that sum is not positive, only the Qty label and the quantity are
        // shown, joined without a space.
        orderItemViewHolder.itemCounts.setText(orderProductItem.getItemPrice() + orderProductItem.getTotalSpecificationPrice() > 0.0 ? context.getResources().getString(R.string.text_qty) + " " + orderProductItem.getQuantity() + " X " + currency + ResponseParser.getInstance().priceFormat.format(orderProductItem.getItemPrice() + orderProductItem.getTotalSpecificationPrice()) : context.getResources().getString(R.string.text_qty) + orderProductItem.getQuantity());
        // The first header has no divider above it; later headers show one, and both states are
        // set because holders are recycled.
        if (groupPosition == 0)
            orderItemViewHolder.divider.setVisibility(View.GONE);
        else
            orderItemViewHolder.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        ProductSpecificationsHolder specificationsHolder = (ProductSpecificationsHolder) holder;
        // A new layout manager and SpecificationAdapter are created on every bind, replacing those
        // on the recycled nested list, including the manager set in the holder constructor.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        SpecificationAdapter specificationAdapter = new SpecificationAdapter(context, items.get(groupPosition).getSpecifications(), currency);
        specificationsHolder.specificationList.setLayoutManager(layoutManager);
        specificationsHolder.specificationList.setAdapter(specificationAdapter);
        String note = "";
        if (TextUtils.isEmpty(note)) {
            specificationsHolder.note.setVisibility(View.GONE);
            specificationsHolder.noteHeading.setVisibility(View.GONE);
        } else {
            specificationsHolder.note.setVisibility(View.VISIBLE);
            specificationsHolder.noteHeading.setVisibility(View.VISIBLE);
            specificationsHolder.note.setText(note);
        }
    }


    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Every product has exactly one child row, which holds all of its specifications.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No Context is stored here; holders use the one passed to the constructor.
        switch (viewType) {
            case ITEM:
                View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_items, parent, false);
                return new ProductSpecificationsHolder(convertView);
            case SECTION:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oreder_detail_section, parent, false);
                return new OrderItemViewHolder(headerView);
        }
        return null;
    }

    protected class OrderItemViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView itemCounts;
        CustomFontTextViewTitle itemName, itemPrice;
        RoundedImageView itemImage;
        View divider;

        public OrderItemViewHolder(View itemView) {
            super(itemView);
            itemImage = (RoundedImageView) itemView.findViewById(R.id.ivItems);
            itemName = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvItemName);
            itemCounts = (CustomFontTextView) itemView.findViewById(R.id.tvItemCounts);
            itemPrice = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvItemsPrice);
            divider = itemView.findViewById(R.id.ivListDivider);

        }
    }

    protected class ProductSpecificationsHolder extends RecyclerView.ViewHolder {
        RecyclerView specificationList;
        CustomFontTextView note;
        CustomFontTextViewTitle noteHeading;

        public ProductSpecificationsHolder(View itemView) {
            super(itemView);
            specificationList = (RecyclerView) itemView.findViewById(R.id.root_recycler);
            // Uses the adapter's constructor Context; onBindChildViewHolder sets a fresh manager
            // again on each bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            specificationList.setLayoutManager(layoutManager);
            note = (CustomFontTextView) itemView.findViewById(R.id.tvItemNote);
            noteHeading = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvItemNoteHeading);
        }


    }
}
