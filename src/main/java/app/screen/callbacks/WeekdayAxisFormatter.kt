/*
 * Maps each chart x value to weekday() of that bucket's Long key.
 */
package app.screen.callbacks

import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.ui.AppInfoActivity
import com.github.mikephil.charting.formatter.ValueFormatter

class WeekdayAxisFormatter(context: AppInfoActivity, val labels: List<Triple<Pair<Long, Any?>, Any?, List<AppUsageTime>>>): ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // Truncates the value to a list index, so an x value outside the list throws
        // IndexOutOfBoundsException.
        return labels[value.toInt()].first.first.weekday()
    }
}
