// Stand-in for MPAndroidChart's BarChart (the library is not served): keeps the data and settings it is given
// and draws each entry as a plain stacked bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.List;

/**
 * Extends View here, while MPAndroidChart's charts descend from a ViewGroup base that also draws
 * axes, labels, legend and description; this stub keeps those objects but never draws them.
 */
public class BarChart extends View {
    private BarData data;
    private Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean highlightFullBarEnabled;
    private boolean fitBars;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /** Drops the data; the chart draws nothing until new data is set. */
    public void clear() {
        data = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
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

    public int getMaxVisibleValueCount() {
        return maxVisibleValueCount;
    }

    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public boolean isHighlightFullBarEnabled() {
        return highlightFullBarEnabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        this.highlightFullBarEnabled = enabled;
    }

    public boolean isFitBarsEnabled() {
        return fitBars;
    }

    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where the library draws its no-data text.
        if (data == null) {
            return;
        }
        float max = data.getYMax();
        int count = 0;
        for (IBarDataSet set : data.getDataSets()) {
            count = Math.max(count, set.getValues().size());
        }
        if (max <= 0f || count == 0) {
            return;
        }
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Bars go in equal slots by list index, not at each entry's x as in the library. Settings
        // such as value-above-bar, shadows and fit-bars are stored but not drawn.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float bottom = getPaddingTop() + height;
        for (IBarDataSet set : data.getDataSets()) {
            List<Integer> colors = set.getColors();
            List<BarEntry> values = set.getValues();
            for (int i = 0; i < values.size(); i++) {
                float left = getPaddingLeft() + slot * i + slot * 0.15f;
                float right = left + slot * 0.7f;
                float y = bottom;
                float[] stack = values.get(i).getYVals();
                for (int s = 0; s < stack.length; s++) {
                    float top = y - stack[s] / max * height;
                    paint.setColor(colors.isEmpty() ? 0xFF000000 : colors.get(s % colors.size()));
                    canvas.drawRect(left, top, right, y, paint);
                    y = top;
                }
            }
        }
    }
}
