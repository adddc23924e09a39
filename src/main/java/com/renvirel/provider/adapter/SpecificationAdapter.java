/*
 * Lists order specifications as grouped rows. Each Specifications entry is a header showing its
 * name and an optional price, and its sub-items are the child rows. Every price is formatted by
 * the shared ResponseParser priceFormat and prefixed with the currency string given at
 * construction. Zero or negative prices leave the price views empty.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.utils.BaseExpandableAdapter;
import com.renvirel.provider.models.datamodels.SpecificationSubItem;
import com.renvirel.provider.models.datamodels.Specifications;
import com.renvirel.provider.parser.ResponseParser;

import java.util.List;

public class SpecificationAdapter extends BaseExpandableAdapter<RecyclerView.ViewHolder> {

    /**
     * Groups in display order; each group's getList() supplies its child rows.
     */
    private List<Specifications> items;

    /**
     * Added directly in front of each formatted price with no separator, exactly as given.
     */
    private String currency;

    /**
     * Package-private, so only classes in this package can create it.
     */
    SpecificationAdapter(Context context, List<Specifications> items, String currency) {
        this.items = items;
        this.currency = currency;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecificationSectionHolder headerHolder = (SpecificationSectionHolder) holder;
        // The header name is set on every bind, whatever the price.
        headerHolder.sectionTitle.setText(items.get(position).getName());
        // Only a positive group price is written, prefixed by the currency string. For example,
        // currency "$" and price 2.5 give "$" followed by priceFormat's rendering of 2.5. Any other
        // price empties the text, which a recycled header may still hold.
        if (items.get(position).getPrice() > 0) {
            headerHolder.sectionPrice.setText(("" + currency + ResponseParser.getInstance().priceFormat.format(items.get(position).getPrice())));
        } else {
            headerHolder.sectionPrice.setText("");
        }
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        SpecificationItemHolder itemHolder = (SpecificationItemHolder) holder;
        // The child comes from the group's sub-item list at childPosition, the same list that
        // getChildCount measures.
        SpecificationSubItem subItem = items.get(groupPosition).getList().get(childPosition);
        // Sub-items follow the header rule: a zero or negative price leaves the price view empty.
        if (subItem.getPrice() > 0) {
            itemHolder.specificationPrice.setText(("" + currency + ResponseParser.getInstance().priceFormat.format(subItem.getPrice())));
        } else {
            itemHolder.specificationPrice.setText("");
        }
        // The name is always written, even when the price view stays empty.
        itemHolder.specificationText.setText(subItem.getName());
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Equals the group's sub-item count. A group with an empty list shows its header with no
        // rows.
        return items.get(groupPosition).getList().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new SpecificationSectionHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_order_specification_section, parent, false));
            case VIEW_TYPE_ITEM:
                return new SpecificationItemHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_order_specification_item, parent, false));
            // Any other view type yields no holder.
            default:
                return null;
        }
    }

    /**
     * Both header views use the title text style, one for the name and one for the price.
     */
    protected class SpecificationSectionHolder extends RecyclerView.ViewHolder {
        CustomFontTextViewTitle sectionTitle, sectionPrice;

        public SpecificationSectionHolder(View itemView) {
            super(itemView);
            sectionTitle = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvSectionSpeci);
            sectionPrice = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvSectionSpeciPrice);
        }
    }

    /**
     * Holds the name and price views for one sub-item row.
     */
    private class SpecificationItemHolder extends RecyclerView.ViewHolder {
        CustomFontTextView specificationText, specificationPrice;

        public SpecificationItemHolder(View itemView) {
            super(itemView);
            specificationText = (CustomFontTextView) itemView.findViewById(R.id.tvSpecification);
            specificationPrice = (CustomFontTextView) itemView.findViewById(R.id.tvSubSpeciPrice);
        }
    }

}
