/*
 * Turns a list of time slots, each with its own app usage list, into stacked bar entries, one bar
 * per slot, for the chart in this RecyclerView row.
 */
package app.dashboard.chart

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.dao.AppUsageTime
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarEntry
import java.util.ArrayList

class UsageChartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val titleText = itemView.findViewById<TextView>(R.id.chart_title)
    val chart = itemView.findViewById<BarChart>(R.id.chart)

    fun buildChartEntries(appData: List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>): ArrayList<BarEntry> {
        // mutableMapOf keeps insertion order, so every bar stacks the same packages in the same
        // positions.
        val timeSpentPerHour = mutableMapOf<String, Float>()

        // Initialize timeSpentPerHour with the package names of all apps
        appData.forEach { it.third.forEach { app -> timeSpentPerHour[app.packageName] = 0f } }

        val barEntries = ArrayList<BarEntry>().apply {
            for ((index, time) in appData.withIndex()) {
                // Reset per slot so a package missing from this slot stacks 0, not the previous
                // slot's value.
                timeSpentPerHour.keys.forEach { timeSpentPerHour[it] = 0f }

                time.third.forEach { app ->
                    timeSpentPerHour[app.packageName] =
                        (app.time / 1000).toFloat() / 60 / 60
                }

                val timeSpentList = ArrayList<Float>()
                timeSpentPerHour.keys.forEach { app -> timeSpentList.add(timeSpentPerHour[app] ?: 0f) }

                add(
                    BarEntry(
                        index.toFloat(),
                        timeSpentList.toFloatArray()
                    )
                )
            }
        }

        return barEntries
    }

}
