// Stand-in for MPAndroidChart's BarChart: draws one bar per entry with its formatted value and x label, and reports a tapped bar.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends BarLineChartBase<BarData> {

    /**
     * Every bar is drawn in this one color and every label in the next, whatever colors the data
     * sets carry, while MPAndroidChart draws each set in its own colors.
     */
    private static final int BAR_COLOR = Color.rgb(66, 133, 244);
    private static final int TEXT_COLOR = Color.DKGRAY;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Only the left axis's minimum and top space shape the range; this axis, the legend, the
     * description and any grid lines are never drawn, while MPAndroidChart draws them when
     * enabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private OnChartValueSelectedListener selectionListener;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    /** Share of each bar's height drawn, raised from 0 to 1 by animateY. */
    private float phaseY = 1f;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Values are labelled only while there are at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    // The stand-in has no bar shadows, grid background, zoom or scale gestures, so these switches
    // change nothing.
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void notifyDataSetChanged() {
        // Ranges are worked out from the entries at each draw, so there is nothing to refresh.
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float textPixels(float sp) {
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    /** Works out the value ranges and the drawing area; false when there is no entry to draw. */
    private boolean layoutChart() {
        BarData data = getData();
        if (data == null) {
            return false;
        }
        boolean hasEntries = false;
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        // The zero line is always inside the range, so every bar grows from it.
        float minY = 0f;
        float maxY = 0f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry entry = set.getEntryForIndex(j);
                hasEntries = true;
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (!hasEntries) {
            return false;
        }
        xMin = minX - 0.5f;
        xMax = maxX + 0.5f;
        yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : minY;
        float top = Math.max(maxY, yMin);
        yMax = top + (top - yMin) * axisLeft.getSpaceTop() / 100f;
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float valueSpace = textPixels(data.getValueTextSize()) * 1.5f;
        float labelSpace = xAxis.isEnabled() ? textPixels(xAxis.getTextSize()) * 1.5f : 0f;
        content.set(getPaddingLeft(), getPaddingTop() + valueSpace, getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - labelSpace);
        return true;
    }

    private float pixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float pixelY(float y) {
        float clamped = Math.max(yMin, Math.min(yMax, y));
        return content.bottom - (clamped - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutChart()) {
            return;
        }
        BarData data = getData();
        float halfWidth = data.getBarWidth() / 2f;
        float valueTextSize = textPixels(data.getValueTextSize());
        float labelTextSize = textPixels(xAxis.getTextSize());
        float base = pixelY(0f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            // Counted per data set here, whereas MPAndroidChart checks the entries of all sets
            // together against the limit times the zoom scale.
            boolean drawValues = set.getEntryCount() <= maxVisibleValueCount;
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry entry = set.getEntryForIndex(j);
                float left = pixelX(entry.getX() - halfWidth);
                float right = pixelX(entry.getX() + halfWidth);
                float end = pixelY(entry.getY() * phaseY);
                paint.setColor(BAR_COLOR);
                canvas.drawRect(left, Math.min(base, end), right, Math.max(base, end), paint);

                paint.setColor(TEXT_COLOR);
                if (drawValues) {
                    IValueFormatter formatter = set.getValueFormatter();
                    String value = formatter != null
                            ? formatter.getFormattedValue(entry.getY(), entry, i, viewPortHandler)
                            : String.valueOf(entry.getY());
                    paint.setTextSize(valueTextSize);
                    // At the bar's outer end: outside the bar, or just inside it.
                    boolean upward = (entry.getY() >= 0) == drawValueAboveBar;
                    canvas.drawText(value, (left + right) / 2f,
                            upward ? end - valueTextSize * 0.3f : end + valueTextSize, paint);
                }
                if (xAxis.isEnabled()) {
                    String label = xAxis.getValueFormatter() != null
                            ? xAxis.getValueFormatter().getFormattedValue(entry.getX(), xAxis)
                            : String.valueOf(entry.getX());
                    paint.setTextSize(labelTextSize);
                    canvas.drawText(label, (left + right) / 2f, content.bottom + labelTextSize * 1.2f, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectionListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        performClick();
        if (layoutChart()) {
            BarData data = getData();
            float halfWidth = data.getBarWidth() / 2f;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                IBarDataSet set = data.getDataSetByIndex(i);
                for (int j = 0; j < set.getEntryCount(); j++) {
                    BarEntry entry = set.getEntryForIndex(j);
                    if (event.getX() >= pixelX(entry.getX() - halfWidth) && event.getX() <= pixelX(entry.getX() + halfWidth)) {
                        // This highlight names no x value or data set, unlike the library's, which
                        // identifies the tapped entry.
                        selectionListener.onValueSelected(entry, new Highlight());
                        return true;
                    }
                }
            }
        }
        selectionListener.onNothingSelected();
        return true;
    }
}
