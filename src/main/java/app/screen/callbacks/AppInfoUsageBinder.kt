/*
 * Fills the app detail screen from one Tuple4: today's usage text, a stacked bar chart of minutes
 * per bucket from the second element, a stacked bar chart of hours per bucket from the third, and
 * the daily average text from the fourth. Both charts are built the same way. First every package
 * name found in any bucket is gathered. Then each bucket becomes one BarEntry whose stack holds
 * one value per gathered package, with zero where the package is absent. The x value of each bar
 * is its bucket's index in the list.
 */
package app.screen.callbacks

import android.widget.TextView
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.UsageTime
import app.usage.tracker.screen.time.ui.AppInfoActivity
import app.usage.ui.Tuple4
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import common.util.ext.formatDuration

class AppInfoUsageBinder(val activity: AppInfoActivity): (Tuple4<Any?, Any?, Any?, Any?>) -> Unit {
    override fun invoke(it: Tuple4<Any?, Any?, Any?, Any?>) {
        // These as casts throw ClassCastException when an element has another type. The list casts
        // are unchecked, so a wrong element type fails only later, when the lists are read below.
        val todayUsage = it.first as UsageTime
        val dayWiseUsage = it.second as List<Triple<Pair<Long, Any?>, Any?, List<AppUsageTime>>>
        val weekWiseUsage = it.third as List<Triple<Pair<Long, Any?>, Any?, List<AppUsageTime>>>
        val dailyAverage = it.fourth as Long

        //Updating daily usage
        activity.findViewById<TextView>(R.id.app_usage_time).text = todayUsage.usage.formatDuration()

        //Updating chart
        activity.findViewById<BarChart>(R.id.barchart_dayusage).run {
            // clear() drops the previous data before the chart is set up again.
            clear()
            description = Description().apply {
                text = ""
            }
            setMaxVisibleValueCount(100)
            setPinchZoom(false)
            setScaleEnabled(false)
            setDrawGridBackground(false)
            setDrawBarShadow(false)
            setDrawValueAboveBar(false)
            setHighlightFullBarEnabled(false)

            axisLeft.axisMinimum = 0f
            axisLeft.isEnabled = false
            axisRight.isEnabled = true
            axisRight.setValueFormatter(DayLabelFormatter(this))
            axisRight.textColor = ColorTemplate.rgb("#9754d2")
            axisRight.gridColor = ColorTemplate.rgb("e6e0eb")

            xAxis.textColor = ColorTemplate.rgb("#9754d2")
            xAxis.gridColor = ColorTemplate.rgb("e6e0eb")
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            // The x values are bucket indices 0, 1, 2 and so on, so HourAxisFormatter gives a
            // label to every fourth bar only.
            xAxis.setValueFormatter(HourAxisFormatter())
            legend.isEnabled = false

            // Gathering every package first gives all bars the same stack length. mutableMapOf
            // keeps insertion order, so stack slot i belongs to the same package in every bar.
            val orderMap = mutableMapOf<String, Float>()
            dayWiseUsage.forEach { (_, _, apps) ->
                apps.forEach { appUsage ->
                    orderMap[appUsage.packageName] = 0f
                }
            }
            // orderMap is shared across buckets and reset to zero for each one. A package listed
            // twice in one bucket keeps only its last time, not the sum.
            val groupData = dayWiseUsage.mapIndexed { index, (_, _, apps) ->
                orderMap.keys.forEach { orderMap[it] = 0f }
                // Converts the time to minutes: a time of 90000 gives 90000 / 1000 = 90, and 90 /
                // 60 = 1.5.
                apps.forEach { appUsage ->
                    orderMap[appUsage.packageName] = (appUsage.time / 1000).toFloat() / 60
                }
                return@mapIndexed BarEntry(index.toFloat(), orderMap.keys.map { orderMap[it] ?: 0f }.toFloatArray())
            }

            val dataSet = BarDataSet(groupData, "")
            // Only one color is given, so every stack segment is drawn in it.
            dataSet.colors = listOf(ColorTemplate.rgb("#9557f4"))
            dataSet.setDrawIcons(false)
            dataSet.setDrawValues(false)

            val dataSets: ArrayList<IBarDataSet> = arrayListOf(dataSet)
            val data = BarData(dataSets.toList())
            setData(data)
            setFitBars(false)
            invalidate()
        }

        activity.findViewById<BarChart>(R.id.barchart_weekusage).run {
            description = Description().apply {
                text = ""
            }
            setMaxVisibleValueCount(100)
            setPinchZoom(false)
            setDrawGridBackground(false)
            setDrawBarShadow(false)
            setDrawValueAboveBar(false)
            setHighlightFullBarEnabled(false)

            axisLeft.axisMinimum = 0f
            axisRight.isEnabled = true
            axisLeft.isEnabled = false
            axisRight.setValueFormatter(HourLabelFormatter(this))
            axisRight.textColor = ColorTemplate.rgb("#9754d2")
            axisRight.gridColor = ColorTemplate.rgb("e6e0eb")

            xAxis.textColor = ColorTemplate.rgb("#9754d2")
            xAxis.gridColor = ColorTemplate.rgb("e6e0eb")
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            // The labels come from the same list as the bars, so x value i names bucket i.
            xAxis.setValueFormatter(WeekdayAxisFormatter(activity, weekWiseUsage))
            legend.isEnabled = false

            val orderMap = mutableMapOf<String, Float>()
            weekWiseUsage.forEach { (_, _, apps) ->
                apps.forEach { appUsage ->
                    orderMap[appUsage.packageName] = 0f
                }
            }
            val groupData = weekWiseUsage.mapIndexed { index, (_, _, apps) ->
                orderMap.keys.forEach { orderMap[it] = 0f }
                // Converts the time to hours: a time of 5400000 gives 5400, and 5400 / 60 / 60 =
                // 1.5.
                apps.forEach { appUsage ->
                    orderMap[appUsage.packageName] = (appUsage.time / 1000).toFloat() / 60 / 60
                }
                return@mapIndexed BarEntry(index.toFloat(), orderMap.keys.map { orderMap[it] ?: 0f }.toFloatArray())

            }

            val dataSet = BarDataSet(groupData, "")
            dataSet.colors = listOf(ColorTemplate.rgb("#9557f4"))
            dataSet.setDrawIcons(false)
            dataSet.setDrawValues(false)

            val dataSets: ArrayList<IBarDataSet> = arrayListOf(dataSet)
            val data = BarData(dataSets.toList())
            setData(data)
            setFitBars(false)
            invalidate()
        }

        //Updating daily average usage
        activity.findViewById<TextView>(R.id.app_usage_daily_average).text = dailyAverage.formatDuration()
    }
}
