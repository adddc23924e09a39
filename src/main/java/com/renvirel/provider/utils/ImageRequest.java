/*
 * Subclasses Glide's RequestBuilder and overrides a set of its option methods only to narrow their
 * return type, casting what the superclass returns. ImageLoader creates instances through the
 * package-private constructor.
 */
package com.renvirel.provider.utils;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;

/**
 * A Glide request whose options return this type, so calls can be chained or made one by one.
 */
@SuppressWarnings("unchecked")
public class ImageRequest<T> extends RequestBuilder<T> {

    /**
     * Glide's protected copy constructor takes over the state of other; ImageLoader passes it a
     * fresh asDrawable or asBitmap builder.
     */
    ImageRequest(Class<T> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @Override
    public ImageRequest<T> load(String string) {
        // The unchecked cast holds while the superclass returns this builder or a clone of it,
        // because a clone keeps this runtime class.
        return (ImageRequest<T>) super.load(string);
    }

    @Override
    public ImageRequest<T> load(Uri uri) {
        return (ImageRequest<T>) super.load(uri);
    }

    @Override
    public ImageRequest<T> listener(RequestListener<T> requestListener) {
        return (ImageRequest<T>) super.listener(requestListener);
    }

    @Override
    public ImageRequest<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequest<T>) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequest<T> placeholder(int resourceId) {
        return (ImageRequest<T>) super.placeholder(resourceId);
    }

    @Override
    public ImageRequest<T> placeholder(Drawable drawable) {
        return (ImageRequest<T>) super.placeholder(drawable);
    }

    @Override
    public ImageRequest<T> error(Drawable drawable) {
        return (ImageRequest<T>) super.error(drawable);
    }

    @Override
    public ImageRequest<T> centerCrop() {
        return (ImageRequest<T>) super.centerCrop();
    }

    @Override
    public ImageRequest<T> dontAnimate() {
        return (ImageRequest<T>) super.dontAnimate();
    }

    @Override
    public ImageRequest<T> override(int width, int height) {
        return (ImageRequest<T>) super.override(width, height);
    }

    /** Skips both caches, for an image that is replaced under the same URL. */
    public ImageRequest<T> noCache() {
        // skipMemoryCache is not overridden, so the chain continues on the superclass type and
        // needs this final cast; DiskCacheStrategy.NONE keeps the load out of the disk cache.
        return (ImageRequest<T>) skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
    }
}
