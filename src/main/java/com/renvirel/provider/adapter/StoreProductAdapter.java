/*
 * Groups an order's products by product name. Each header shows a product's name, and the
 * product's only child row holds a nested RecyclerView that an OrderDetailAdapter fills with that
 * product's items. The context, currency code and editable flag given at construction are passed
 * to every nested adapter. isHeader tells the OrderHistoryListener caller which view types are
 * headers.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.BaseExpandableAdapter;
import com.renvirel.provider.utils.ListItemDecoration.OrderHistoryListener;
import com.renvirel.provider.models.datamodels.OrderProducts;

import java.util.List;

public class StoreProductAdapter extends BaseExpandableAdapter<RecyclerView.ViewHolder> implements OrderHistoryListener {

    private List<OrderProducts> products;

    private Context context;

    private String currencyCode;

    /**
     * Passed unchanged to each nested OrderDetailAdapter.
     */
    private boolean editable;

    public StoreProductAdapter(Context context, List<OrderProducts> products, String currencyCode, boolean editable) {
        this.products = products;
        this.context = context;
        this.currencyCode = currencyCode;
        this.editable = editable;
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ProductNameHolder headerHolder = (ProductNameHolder) holder;
        headerHolder.productName.setText(products.get(position).getProductName());
        // Makes the header's product name focusable on every bind.
        headerHolder.productName.setFocusable(true);
        AppUtils.applyTextStyle(context, headerHolder.productName);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        ProductListHolder productListHolder = (ProductListHolder) holder;
        // A new adapter is built on every bind, so a recycled row shows the items of its current
        // group.
        OrderDetailAdapter adapter = new OrderDetailAdapter(context, products.get(groupPosition)
                .getItems(), currencyCode, editable);
        productListHolder.productList.setAdapter(adapter);
    }

    @Override
    public boolean isHeader(int viewType) {
        return viewType == VIEW_TYPE_HEADER;
    }

    @Override
    public int getGroupCount() {
        return products.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Each product always has exactly one child, the nested list, whatever its item count.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new ProductNameHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_store_product_header, parent, false));
            case VIEW_TYPE_ITEM:
                // The single child row inflates a layout that holds a RecyclerView.
                return new ProductListHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.layout_recyclerview, parent, false));
            default:
                return null;
        }
    }

    protected class ProductNameHolder extends RecyclerView.ViewHolder {
        CustomFontTextView productName;

        public ProductNameHolder(View itemView) {
            super(itemView);
            productName = (CustomFontTextView) itemView.findViewById(R.id.tvStoreProductName);
        }
    }

    protected class ProductListHolder extends RecyclerView.ViewHolder {
        RecyclerView productList;

        public ProductListHolder(View itemView) {
            super(itemView);
            productList = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            // Each nested RecyclerView gets its own vertical LinearLayoutManager, built from the
            // adapter's context, since it cannot show rows without one.
            productList.setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
