/*
 * Shows a full-width list of languages and reports the tapped entry's name and code to the
 * subclass. Names and codes come from two resource arrays read by list position, so row i, name i
 * and code i must line up. The rows themselves come from LanguageAdapter. The touch listener that
 * turns a tap into onLanguageSelected is attached in onCreate, which Dialog runs on first show,
 * after the constructor has built the list.
 */
package com.renvirel.provider.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvirel.provider.R;
import com.renvirel.provider.adapter.LanguageAdapter;
import com.renvirel.provider.interfaces.OnItemClickListener;
import com.renvirel.provider.interfaces.RecyclerItemTouchListener;

public abstract class CountryCodeDialog extends Dialog {

    private LanguageAdapter adapter;
    private RecyclerView languageList;
    private Context context;
    private TypedArray languageNames,languageCodes;
    private CustomFontTextView titleText;

    public CountryCodeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_code);

        // onItemClick indexes both arrays by list position, so they must keep the same order and
        // length as the adapter's rows.
        languageCodes = context.getResources().obtainTypedArray(R.array.language_code);
        languageNames = context.getResources().obtainTypedArray(R.array.language_name);

        languageList = (RecyclerView) findViewById(R.id.rcvCountryCode);
        titleText = (CustomFontTextView) findViewById(R.id.tvCountryDialogTitle);
        titleText.setText(context.getResources().getString(R.string.text_select_language));
        languageList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LanguageAdapter(context);
        languageList.setAdapter(adapter);
        languageList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // The context is kept because onCreate needs it to build the touch listener.
        this.context = context;

        // The width is written back through setAttributes so the window applies the full-width
        // layout.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public abstract void onLanguageSelected(String languageName, String languageCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageList.addOnItemTouchListener(new RecyclerItemTouchListener(context, languageList, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // For example, a tap on position 2 reports the third name and the third code
                // together.
                onLanguageSelected(languageNames.getString(position), languageCodes.getString(position));
            }

            // Long presses are ignored.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }
}
