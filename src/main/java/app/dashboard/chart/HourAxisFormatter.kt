/*
 * Labels axis values as a truncated integer followed by the hour string resource, so 12.9 gives
 * 12.
 */
package app.dashboard.chart

import com.github.mikephil.charting.formatter.ValueFormatter

class HourAxisFormatter(private val holder : ChartViewHolder) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return "${String.format("%d", value.toInt())}${holder.chart.context.getString(R.string.hour)}"
    }
}
