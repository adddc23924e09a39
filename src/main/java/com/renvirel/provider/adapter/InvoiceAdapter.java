/*
 * Lays out invoice lines as groups on top of BaseExpandableAdapter: each inner list is one
 * section, whose header shows its first invoice's tag title and whose children are the invoices
 * themselves. onCreateViewHolder picks a section or row holder from the view type and also
 * captures the Context that child binding later reads for strings and colours, so rows can't be
 * bound before a holder has been created. Rows whose title matches a total-cost string are
 * highlighted.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.datamodels.Invoice;
import com.renvirel.provider.utils.BaseExpandableAdapter;

import java.util.ArrayList;

public class InvoiceAdapter extends BaseExpandableAdapter {

    /**
     * Header holders are built for -2 and child holders for -1; any other view type makes
     * onCreateViewHolder return null.
     */
    private static final int SECTION = -2;
    private static final int ITEM = -1;

    private ArrayList<ArrayList<Invoice>> sections;
    private Context context;

    public InvoiceAdapter(ArrayList<ArrayList<Invoice>> sections) {
        this.sections = sections;
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int groupPosition) {
        InvoiceSectionHolder sectionHolder = (InvoiceSectionHolder) holder;
        // Reads element 0, so every section must hold at least one invoice or this throws.
        sectionHolder.sectionTitle.setText(sections.get(groupPosition).get(0).getTagTitle());
        // The first section's header is collapsed to zero height, not only hidden; visibility and
        // height are both restored in the else branch because holders are recycled between
        // positions.
        if (groupPosition == 0) {
            sectionHolder.itemView.setVisibility(View.GONE);
            sectionHolder.itemView.getLayoutParams().height = 0;
        } else {
            sectionHolder.itemView.setVisibility(View.VISIBLE);
            sectionHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        InvoiceRowHolder rowHolder = (InvoiceRowHolder) holder;
        rowHolder.title.setText(sections.get(groupPosition).get(childPosition).getTitle());
        rowHolder.subtitle.setText(sections.get(groupPosition).get(childPosition).getSubTitle());
        rowHolder.price.setText(sections.get(groupPosition).get(childPosition).getPrice());
        // Total rows are recognised by an exact match of the title against the localized total
        // item cost or total service cost string; a title that differs only in case stays
        // unhighlighted.
        if (TextUtils.equals(context.getResources().getString(R.string.text_total_item_cost), sections.get(groupPosition).get(childPosition).getTitle()) || TextUtils.equals(context.getResources().getString(R.string.text_total_service_cost), sections.get(groupPosition).get(childPosition).getTitle())) {
            rowHolder.price.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));
            rowHolder.title.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));
            // All caps is set in both branches so a recycled total row doesn't leave caps on an
            // ordinary line.
            rowHolder.title.setAllCaps(true);
        } else {
            // The subtitle is never recoloured, so it keeps the row layout's default colours.
            rowHolder.price.setTextColor(rowHolder.subtitle.getTextColors());
            rowHolder.title.setTextColor(rowHolder.subtitle.getTextColors());
            rowHolder.title.setAllCaps(false);
        }
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return sections.get(groupPosition).size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored here so onBindChildViewHolder has a Context; the constructor never receives one.
        context = parent.getContext();
        switch (viewType) {
            case SECTION:
                return new InvoiceSectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice_section, parent, false));
            case ITEM:
                return new InvoiceRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_invoice_row_item, parent, false));
        }
        return null;
    }

    protected class InvoiceSectionHolder extends RecyclerView.ViewHolder {
        CustomFontTextView sectionTitle;

        public InvoiceSectionHolder(View itemView) {
            super(itemView);
            sectionTitle = (CustomFontTextView) itemView.findViewById(R.id.tvStoreProductName);
        }
    }

    protected class InvoiceRowHolder extends RecyclerView.ViewHolder {
        CustomFontTextView price, title, subtitle;

        public InvoiceRowHolder(View itemView) {
            super(itemView);
            price = (CustomFontTextView) itemView.findViewById(R.id.tvInvoicePrice);
            title = (CustomFontTextView) itemView.findViewById(R.id.tvInvoiceTitle);
            subtitle = (CustomFontTextView) itemView.findViewById(R.id.tvSubInvoiceTitle);
        }
    }
}
