/*
 * Formats an axis value as its truncated integer followed by the hour_suffix string, so 2.9
 * becomes 2 plus the suffix.
 */
package app.screen.callbacks

import app.usage.tracker.screen.time.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.formatter.ValueFormatter

class HourLabelFormatter constructor(val chart: BarChart): ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return String.format("%d", value.toInt()).plus(chart.context.getString(R.string.hour_suffix))
    }
}
