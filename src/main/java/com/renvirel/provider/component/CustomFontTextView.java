/*
 * TextView that, when inflated from XML, takes its typeface from a fixed font asset and its
 * compound drawables from the CustomView styleable attributes. Both constructors that take
 * attributes apply the font first and then the drawables. The context-only constructor does
 * neither, so views made in code keep the default typeface and get no drawables. CustomAlertDialog
 * and CitySelectionDialog look up instances of this view in their layouts and set text on them.
 */
package com.renvirel.provider.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvirel.provider.R;
import com.renvirel.provider.utils.Logger;

public class CustomFontTextView extends TextView {

    private Typeface typeface;

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
        setDrawablesFromAttributes(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(context, attrs);
        setDrawablesFromAttributes(context, attrs);
    }

    private boolean loadTypeface(Context context, String name) {
        try {
            if (typeface == null)
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ClanPro-News.otf");
        } catch (Exception e) {
            Logger.logError("CustomFontTextView", e);
            return false;
        }

        setTypeface(typeface);
        return true;
    }

    private void applyFontAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
        String customFont = a.getString(R.styleable.app_customFont);
        loadTypeface(context, customFont);
        // Recycled after reading; the array must not be touched again.
        a.recycle();
    }

    /**
     * Reads R.styleable.CustomView, its left drawable as the start and its right one as the end.
     * With null attrs nothing is changed.
     */
    void setDrawablesFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

            Drawable top = null;
            Drawable end = null;
            Drawable bottom = null;
            Drawable start = null;

            // From Lollipop the array resolves drawables directly. Older versions read the
            // resource id and load it through AppCompatResources.getDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                start = a.getDrawable(R.styleable.CustomView_drawableLeftCompat);
                end = a.getDrawable(R.styleable.CustomView_drawableRightCompat);
                bottom = a.getDrawable(R.styleable.CustomView_drawableBottomCompat);
                top = a.getDrawable(R.styleable.CustomView_drawableTopCompat);
            } else {
                // -1 is returned when an attribute is absent, and the checks below leave that
                // side's drawable null.
                int start_id = a.getResourceId(R.styleable.CustomView_drawableLeftCompat, -1);
                int end_id = a.getResourceId(R.styleable.CustomView_drawableRightCompat, -1);
                int bottom_id = a.getResourceId(R.styleable.CustomView_drawableBottomCompat, -1);
                int top_id = a.getResourceId(R.styleable.CustomView_drawableTopCompat, -1);


                if (start_id != -1) {
                    start = android.support.v7.content.res.AppCompatResources.getDrawable(context, start_id);
                }
                if (end_id != -1) {
                    end = android.support.v7.content.res.AppCompatResources.getDrawable(context, end_id);
                }
                if (bottom_id != -1) {
                    bottom = android.support.v7.content.res.AppCompatResources.getDrawable(context, bottom_id);
                }
                if (top_id != -1) {
                    top = android.support.v7.content.res.AppCompatResources.getDrawable(context, top_id);
                }
            }
            // The relative setter puts the start drawable on the left and the end drawable on the
            // right in left-to-right layouts, and swaps them in right-to-left ones. Intrinsic
            // bounds size each drawable to its own width and height.
            setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
            a.recycle();
        }
    }
}
