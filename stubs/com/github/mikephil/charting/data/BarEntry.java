// Stand-in for MPAndroidChart's BarEntry (the library is not served): one bar, its stacked values summed.
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float x;
    private final float[] yVals;

    public BarEntry(float x, float[] yVals) {
        this.x = x;
        this.yVals = yVals;
    }

    public float getX() {
        return x;
    }

    /** The stacked values, bottom segment first. */
    public float[] getYVals() {
        return yVals;
    }

    /** The bar's height: the sum of its stack. */
    public float getY() {
        float sum = 0f;
        for (float v : yVals) {
            sum += v;
        }
        return sum;
    }
}
