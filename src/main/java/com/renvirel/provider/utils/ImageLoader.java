/*
 * Wraps a Glide RequestManager, taken from a context or a fragment, in a new ImageLoader for each
 * call. Its drawable or bitmap builders become ImageRequest objects, so chained option calls keep
 * that type.
 */
package com.renvirel.provider.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point of the app's Glide requests: with(..) picks the lifecycle, then load or asBitmap
 * start an ImageRequest.
 */
public class ImageLoader {
    private final RequestManager requestManager;

    private ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    /**
     * This version ties the requests to the fragment's lifecycle.
     */
    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(Glide.with(fragment));
    }

    public ImageRequest<Drawable> load(String string) {
        return new ImageRequest<>(Drawable.class, requestManager.asDrawable()).load(string);
    }

    public ImageRequest<Drawable> load(Uri uri) {
        return new ImageRequest<>(Drawable.class, requestManager.asDrawable()).load(uri);
    }

    public ImageRequest<Bitmap> asBitmap() {
        // Returns a request with no model yet; the caller still has to call load.
        return new ImageRequest<>(Bitmap.class, requestManager.asBitmap());
    }
}
