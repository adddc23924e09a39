/*
 * Button that, when inflated with attributes, sets its typeface from a bundled font asset at a
 * fixed path. The context-only constructor leaves the default typeface. applyFontAttributes reads
 * the app styleable and then calls loadTypeface to create and apply the font.
 */
package com.renvirel.provider.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.renvirel.provider.R;
import com.renvirel.provider.utils.Logger;

public class CustomFontButton extends Button {

    private Typeface typeface;


    public CustomFontButton(Context context) {
        super(context);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(context, attrs);
    }


    private void applyFontAttributes(Context context, AttributeSet attrs) {
        // The TypedArray is recycled once the value is read and must not be used after that.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
        String customFont = a.getString(R.styleable.app_customFont);
        loadTypeface(context, customFont);
        a.recycle();
    }

    private boolean loadTypeface(Context context, String name) {
        // The typeface is created only while the field is null, so later calls on the same
        // instance reuse it. If the asset fails to load, the error is logged, false is returned
        // and the default typeface stays.
        try {
            if (typeface == null)
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ClanPro-News.otf");
        } catch (Exception e) {
            Logger.logError("CustomFontButton", e);
            return false;
        }

        setTypeface(typeface);
        return true;
    }
}
