/*
 * Formats an axis value as its truncated integer followed by the day_suffix string, so 3.7 becomes
 * 3 plus the suffix.
 */
package app.screen.callbacks

import app.usage.tracker.screen.time.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.formatter.ValueFormatter

class DayLabelFormatter constructor(val chart: BarChart): ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return String.format("%d", value.toInt()).plus(chart.context.getString(R.string.day_suffix))
    }
}
