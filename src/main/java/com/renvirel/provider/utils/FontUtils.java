/*
 * Loads a font from the app's assets and writes it, by reflection, into a static Typeface field
 * chosen by the caller; any failure is only logged.
 */
package com.renvirel.provider.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces with a font from the assets.
 */
public class FontUtils {
    private static Typeface defaultFont;

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            // Only the first call reads the asset; every later call reuses that font, whatever
            // asset name it passes.
            if (defaultFont == null) {
                defaultFont = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            }
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, defaultFont);
        } catch (Exception e) {
            Logger.logError("FontUtils", e);
        }
    }
}
