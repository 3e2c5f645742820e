/*
 * Labels x-axis positions with times. The axis value picks an entry of entries by index, and that
 * entry's first pair's first Long is shown as "HH:mm" in the default locale.
 */
package app.dashboard.chart

import app.common.util.time.formatAsHourMinute
import app.usage.tracker.screen.time.dao.AppUsageTime
import com.github.mikephil.charting.formatter.ValueFormatter

class StartTimeAxisFormatter(val entries: List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>) :
    ValueFormatter() {

    /**
     * The axis value is used as an index into entries, so it must be a whole, in-range position or
     * this throws.
     */
    override fun getFormattedValue(value: Float): String {
        return entries[value.toInt()].first.first.formatAsHourMinute()
    }
}
