// Stand-in for MPAndroidChart's BarLineChartBase: a chart view holding its data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View directly, unlike MPAndroidChart, where this class sits under Chart, a ViewGroup.
 */
public abstract class BarLineChartBase<T> extends View {

    private T data;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }
}
