/*
 * Lists a provider's uploaded documents with title, an optional ID number, an optional expiry
 * date, a mandatory marker and a thumbnail. Each document's details object decides which of the
 * optional lines appear, and values from the document fill them in. Dates are parsed from UTC
 * strings and shown in ISO date format using the shared ResponseParser instance. Images load from
 * the preferences' base URL plus the document's image path.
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

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.utils.Preferences;
import com.renvirel.provider.models.datamodels.Documents;
import com.renvirel.provider.parser.ResponseParser;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private List<Documents> documents;
    /**
     * Set in onCreateViewHolder and read during binding for resources, preferences and image
     * loading.
     */
    private Context context;
    private ResponseParser formatters;

    public DocumentAdapter(List<Documents> documents) {
        this.documents = documents;
        formatters = ResponseParser.getInstance();
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        Documents document = documents.get(position);
        // Shown only when the document type asks for a unique code; if the code is empty the row
        // shows the label alone, with no trailing value.
        if (document.getDocumentDetails().isIsUniqueCode()) {
            holder.idNumberText.setVisibility(View.VISIBLE);
            String str_id_number = context.getResources().getString(R.string.text_id_number);
            if (!TextUtils.isEmpty(document.getUniqueCode())) {
                str_id_number = str_id_number + " " + document.getUniqueCode();
            }
            holder.idNumberText.setText(str_id_number);
        } else {
            holder.idNumberText.setVisibility(View.GONE);
        }

        // When expiry dates apply, an empty date shows just the label, and a stored date is
        // reformatted from UTC to ISO form.
        if (document.getDocumentDetails().isIsExpiredDate()) {
            String str_expire_date = context.getResources().getString(R.string.text_expire_date);
            holder.expireDateText.setVisibility(View.VISIBLE);
            try {
                if (!TextUtils.isEmpty(document.getExpiredDate())) {
                    Date expireDate = formatters.utcDateTimeFormat.parse(document.getExpiredDate());
                    str_expire_date = str_expire_date + " " + formatters.isoDateFormat.format(expireDate);
                }
                holder.expireDateText.setText(str_expire_date);
            }catch (ParseException e){
                Logger.logError(DocumentAdapter.class.getName(),e);
            }
        } else {
            holder.expireDateText.setVisibility(View.GONE);
        }
        // optionText appears only for mandatory document types.
        if(document.getDocumentDetails().isIsMandatory()){
            holder.optionText.setVisibility(View.VISIBLE);
        }else{
            holder.optionText.setVisibility(View.GONE);
        }
        holder.titleText.setText(document.getDocumentDetails().getDocumentName());
        // The stored image URL is relative and gets the configured base URL in front of it.
        String url = Preferences.getInstance(context).getImageBaseUrl() + document.getImageUrl();

        ImageRequest<Drawable> request = ImageLoader.with(context).load(url);
        request.centerCrop();

        // The "uploading" drawable stands in both while loading and when loading fails.
        request.placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.uploading, null));
        request.error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.uploading, null));
        request.into(holder.documentImage);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    protected class DocumentViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView titleText, idNumberText, expireDateText, optionText;
        ImageView documentImage;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            titleText = (CustomFontTextView) itemView.findViewById(R.id.tvDocumentTittle);
            idNumberText = (CustomFontTextView) itemView.findViewById(R.id.tvIdNumber);
            expireDateText = (CustomFontTextView) itemView.findViewById(R.id.tvExpireDate);
            documentImage = (ImageView) itemView.findViewById(R.id.ivDocumentImage);
            optionText = (CustomFontTextView) itemView.findViewById(R.id.tvOption);
        }
    }
}
