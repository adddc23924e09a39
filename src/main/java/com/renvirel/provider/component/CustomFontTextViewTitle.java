/*
 * Title-style TextView that, when inflated with attributes, sets its typeface from a font asset.
 * It uses a different asset file from the other custom font views in this package. The
 * context-only constructor keeps the default typeface. applyFontAttributes reads the app styleable
 * and then loadTypeface creates and applies the font.
 */
package com.renvirel.provider.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvirel.provider.R;
import com.renvirel.provider.utils.Logger;

public class CustomFontTextViewTitle extends TextView {

    private Typeface typeface;

    public CustomFontTextViewTitle(Context context) {
        super(context);
    }

    public CustomFontTextViewTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
    }

    public CustomFontTextViewTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(context, attrs);
    }

    private void applyFontAttributes(Context context, AttributeSet attrs) {
        // Released with recycle after the single read, since a TypedArray cannot be used once
        // recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
        String customFont = a.getString(R.styleable.app_customFont);
        loadTypeface(context, customFont);
        a.recycle();
    }

    private boolean loadTypeface(Context context, String name) {
        // Creates the typeface only when none is held. If the asset fails to load, the error is
        // logged under this class's tag, false is returned and the font is left unchanged.
        try {
            if (typeface == null)
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ClanPro-Medium.otf");
        } catch (Exception e) {
            Logger.logError("CustomFontTextViewTitle", e);
            return false;
        }

        setTypeface(typeface);
        return true;
    }
}
