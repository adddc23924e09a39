/*
 * Lists the products of grouped order items with BaseExpandableAdapter: each OrderProducts entry
 * is a group and its items are the children. Group headers are plain divider views with nothing to
 * bind, so the groups appear as blocks separated by a line, and each child shows name, quantity
 * and line total.
 */
package com.renvirel.provider.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.datamodels.OrderProductItem;
import com.renvirel.provider.models.datamodels.OrderProducts;
import com.renvirel.provider.models.singleton.CurrentOrder;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.BaseExpandableAdapter;

import java.util.List;

public class OrderProductsAdapter extends BaseExpandableAdapter<RecyclerView.ViewHolder> {

    /**
     * Headers are inflated from the divider layout for -2 and children from the item layout for
     * -1; any other type returns null.
     */
    private static final int DIVIDER = -2;
    private static final int ITEM = -1;

    private List<OrderProducts> orderProducts;
    private ResponseParser formatters;


    public OrderProductsAdapter(List<OrderProducts> orderProducts) {
        this.orderProducts = orderProducts;
        // ResponseParser's singleton supplies the shared priceFormat used for every line total.
        formatters = ResponseParser.getInstance();
    }


    /**
     * Left empty because the divider header carries no data.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, final int childPosition, int viewType) {
        OrderProductItemHolder productItemHolder = (OrderProductItemHolder) holder;
        // Group and child positions index orderProducts and that group's item list, matching
        // getGroupCount and getChildCount.
        OrderProductItem orderProductItem = orderProducts.get(groupPosition).getItems().get(childPosition);
        productItemHolder.itemName.setText(orderProductItem.getItemName());
        productItemHolder.quantity.setText(String.valueOf(orderProductItem.getQuantity()));
        // The currency comes from the CurrentOrder singleton rather than from the item, and the
        // amount is getTotalItemAndSpecificationPrice formatted with the shared priceFormat.
        productItemHolder.itemPrice.setText(CurrentOrder.getInstance().getCurrency() + formatters.priceFormat.format(orderProductItem.getTotalItemAndSpecificationPrice()));
    }

    @Override
    public int getGroupCount() {
        return orderProducts.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return orderProducts.get(groupPosition).getItems().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case ITEM:
                View productItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_history_detail_item, parent, false);
                return new OrderProductItemHolder(productItemView);

            case DIVIDER:
                View divider = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_divider, parent, false);
                return new DividerViewHolder(divider);

        }
        return null;
    }

    /**
     * Holds only the inflated divider layout and has no fields to bind.
     */
    protected class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
        }

    }


    protected class OrderProductItemHolder extends RecyclerView.ViewHolder {
        CustomFontTextView itemName, quantity, itemPrice;

        public OrderProductItemHolder(View itemView) {
            super(itemView);
            itemName = (CustomFontTextView) itemView.findViewById(R.id.tvOderItemName);
            quantity = (CustomFontTextView) itemView.findViewById(R.id.tvOrderQuantity);
            itemPrice = (CustomFontTextView) itemView.findViewById(R.id.tvOrderItemPrice);
        }
    }
}
