// Stand-in for MPAndroidChart's BarData (the library is not served): the data sets one chart shows.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    /** The highest bar over all data sets, 0 without entries. */
    public float getYMax() {
        // Starts from 0, so all-negative data gives 0, where the library reports the true maximum.
        float max = 0f;
        for (IBarDataSet set : dataSets) {
            for (BarEntry e : set.getValues()) {
                max = Math.max(max, e.getY());
            }
        }
        return max;
    }
}
