/*
 * Labels axis values as a whole number followed by the day string resource, so 3.7 shows as 3.
 */
package app.dashboard.chart

import com.github.mikephil.charting.formatter.ValueFormatter

class DayAxisFormatter(private val holder : UsageChartViewHolder) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return "${String.format("%d", value.toInt())}${holder.chart.context.getString(R.string.day)}"
    }
}
