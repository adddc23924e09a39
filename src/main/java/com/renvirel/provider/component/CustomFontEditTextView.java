/*
 * Text input field that applies a bundled font asset at a fixed path whenever it is built with XML
 * attributes. Code created only from a Context keeps the platform typeface. applyFontAttributes
 * reads the app styleable, and loadTypeface then creates and sets the font.
 */
package com.renvirel.provider.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

import com.renvirel.provider.R;
import com.renvirel.provider.utils.Logger;

public class CustomFontEditTextView extends TextInputEditText {

    private Typeface typeface;

    public CustomFontEditTextView(Context context) {
        super(context);
    }

    public CustomFontEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
    }

    public CustomFontEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(context, attrs);
    }

    private void applyFontAttributes(Context context, AttributeSet attrs) {
        // The array is recycled right after the read, as each obtained TypedArray must be released
        // once.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
        String customFont = a.getString(R.styleable.app_customFont);
        loadTypeface(context, customFont);
        a.recycle();
    }

    private boolean loadTypeface(Context context, String name) {
        // Loading runs only when no typeface is held yet. If the asset fails to open, the
        // exception is logged, false is returned and setTypeface is skipped, leaving the field's
        // current font.
        try {
            if (typeface == null)
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ClanPro-News.otf");
        } catch (Exception e) {
            Logger.logError("CustomFontEditTextView", e);
            return false;
        }

        setTypeface(typeface);
        return true;
    }
}
