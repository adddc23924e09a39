package com.renvirel.provider;

/**
 * The attribute arrays of the custom text views, as declared in res/values/attrs.xml.
 */
public class StyleableAttrs {
    /** [0] the font name. */
    public static final int[] app = R.styleable.app;

    /** The compound drawables: [0] bottom, [1] start, [2] end, [3] top. */
    public static final int[] CustomView = R.styleable.CustomView;
}
