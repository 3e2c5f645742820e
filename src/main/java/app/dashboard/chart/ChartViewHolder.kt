/*
 * Holds a usage bar-chart card and turns per-period app usage into stacked bar entries, with one
 * bar per period and one stack segment per app.
 */
package app.dashboard.chart

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.dao.AppUsageTime
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarEntry
import java.util.ArrayList
import java.util.LinkedHashMap

class ChartViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val label = itemView.findViewById<TextView>(R.id.chart_card_label)
    val chart = itemView.findViewById<BarChart>(R.id.chart_card_chart)

    /**
     * Gathers every package name across all periods in first-seen order, so each bar's value array
     * has the same length and order. For each period, the values are reset to 0 and then set, not
     * summed, to time/1000/60f; for example, 150000 gives 150/60 = 2.5. The bar's x value is the
     * period's index.
     */
    fun buildEntries(usages : List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>) : ArrayList<BarEntry> {
        val indexed : LinkedHashMap<String, Float> = LinkedHashMap()
        usages.map { usage ->
            usage.third.map { hourUsage ->
                indexed[hourUsage.packageName] = 0f
            }
        }
        val entries = ArrayList<BarEntry>()
        usages.forEachIndexed { i, triple ->
            indexed.keys.map {key ->
                indexed[key] = 0f
            }
            triple.third.map { hourUsage ->
                val valueToAdd = hourUsage.time / 1000 / 60f
                indexed[hourUsage.packageName] = valueToAdd
            }
            val values = ArrayList<Float>()
            indexed.keys.map {key -> values.add(indexed[key] ?: 0f) }
            entries.add(BarEntry(i.toFloat(), values.toFloatArray()))
        }
        return entries
    }


}
