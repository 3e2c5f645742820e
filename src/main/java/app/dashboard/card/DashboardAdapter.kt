/*
 * Builds the dashboard's cards from a list of DashboardItem. getItemViewType reports each item's
 * ViewType ordinal. onCreateViewHolder maps that ordinal back to a layout and holder and wires
 * what never changes: click targets, and for the ad card a subscription to the holder's own ad
 * subject. onBindViewHolder then fills the holder from the item at that position. The four top-app
 * cards share bindTopApps, which varies only title, mode, interval and value format, and the two
 * chart cards share setUpChart. Every Rx subscription made here is added to the activity's
 * disposables.
 */
package app.dashboard.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ad.hybrid.CardAdPreloader
import app.common.util.ViewUtils
import app.dashboard.chart.AdBindHandler
import app.dashboard.chart.AdCardNextHandler
import app.dashboard.chart.AdErrorHandler
import app.dashboard.chart.AdViewHolder
import app.dashboard.chart.BlankViewHolder
import app.dashboard.chart.ChartViewHolder
import app.dashboard.chart.DayAxisFormatter
import app.dashboard.chart.EmptyViewHolder
import app.dashboard.chart.HourAxisFormatter
import app.dashboard.chart.LoadedFilter
import app.dashboard.chart.LogErrorHandler
import app.dashboard.chart.NonEmptyFilter
import app.dashboard.chart.TimeAxisFormatter
import app.dashboard.chart.StartTimeAxisFormatter
import app.dashboard.chart.UsageChartViewHolder
import app.dashboard.items.DashboardItem
import app.dashboard.items.DayUsageItem
import app.dashboard.items.HourlyUsageItem
import app.dashboard.items.TopFrequentAppItem
import app.dashboard.items.TopUsageAppItem
import app.dashboard.items.TopWeeklyFrequentAppItem
import app.dashboard.items.TopWeeklyUsageAppItem
import app.dashboard.items.WeeklyUsageChartItem
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.ui.MainActivity
import app.usage.tracker.screen.time.ui.MoreSettingsActivity
import app.usage.tracker.screen.time.ui.TopAppStatsActivity
import app.usage.tracker.screen.time.ui.UsageTimelineActivity
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlin.math.max

/**
 * The dashboard's cards, one view type per DashboardItem type, in the order MainActivity lists them.
 */
class DashboardAdapter(private val activity: MainActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The ordinals are the view type ints. getItemViewType emits them and onCreateViewHolder
     * indexes values() with them, so both sides always use this order.
     */
    enum class ViewType {
        HEADER, DAYUSAGE, TOP_USAGE_APP, TOP_FREQUENT_APP, HOURLY_USAGE_CHART, NATIVE_AD,
        TOP_WEEKLY_USAGE_APP, TOP_WEEKLY_FREQUENT_APP, WEEKLY_USAGE_CHART, SETTINGS, FOOTER, PERMISSION
    }

    private val inflater = LayoutInflater.from(activity)
    /**
     * A new list shows only after the adapter is notified.
     */
    var items: List<DashboardItem> = emptyList()

    /**
     * Run when the permission card is tapped.
     */
    var permissionAction: () -> Unit = {}

    override fun getItemCount(): Int = items.size

    /**
     * getType() comes from the item. onBindViewHolder casts holders on the assumption that it
     * matches the item's class; for example, a HourlyUsageItem must report HOURLY_USAGE_CHART, or
     * the cast to ChartViewHolder fails.
     */
    override fun getItemViewType(position: Int): Int = items[position].getType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with parent so the view gets the right layout params, but does not attach it;
        // RecyclerView attaches the view itself.
        val inflate = { layout: Int -> inflater.inflate(layout, parent, false) }
        return when (ViewType.values()[viewType]) {
            ViewType.HEADER -> BlankViewHolder(inflate(R.layout.card_header))
            ViewType.DAYUSAGE -> EmptyViewHolder(inflate(R.layout.card_day_usage))
            // Four view types share one layout and holder kind. bindTopApps gives each its own
            // title, mode, interval and value format.
            ViewType.TOP_USAGE_APP, ViewType.TOP_FREQUENT_APP,
            ViewType.TOP_WEEKLY_USAGE_APP, ViewType.TOP_WEEKLY_FREQUENT_APP -> EmptyViewHolder(inflate(R.layout.card_top_apps))
            ViewType.HOURLY_USAGE_CHART -> ChartViewHolder(inflate(R.layout.card_hourly_chart))
            ViewType.WEEKLY_USAGE_CHART -> UsageChartViewHolder(inflate(R.layout.card_weekly_chart))
            // The subscription is made once per holder rather than once per bind. Rebinding a
            // recycled ad card therefore never stacks a second subscriber on the holder's subject.
            ViewType.NATIVE_AD -> AdViewHolder(inflate(R.layout.card_native_ad)).also { holder ->
                // The card renders every ad its own subject takes, for as long as the activity lives.
                holder.adSubject.subject
                    .filter(NonEmptyFilter)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = AdErrorHandler(holder), onNext = AdBindHandler(holder))
                    .addTo(activity.disposables)
            }
            // Settings, footer and permission cards get their listeners once, at creation, because
            // they carry no per-item data.
            ViewType.SETTINGS -> BlankViewHolder(inflate(R.layout.card_settings)).also { holder ->
                holder.itemView.setOnClickListener { MoreSettingsActivity.start(it.context) }
            }
            ViewType.FOOTER -> BlankViewHolder(inflate(R.layout.card_footer)).also { holder ->
                holder.itemView.setOnClickListener { UsageTimelineActivity.start(it.context) }
            }
            // The card and its button run the same action. permissionAction is read at tap time,
            // so a value assigned after the card was created still applies.
            ViewType.PERMISSION -> BlankViewHolder(inflate(R.layout.card_permission)).also { holder ->
                holder.itemView.setOnClickListener { permissionAction() }
                holder.itemView.findViewById<View>(R.id.permission_button).setOnClickListener { permissionAction() }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The four top-app items are turned into (package, value, AppInfo?) rows. Daily items use
        // their apps pairs, and weekly items use the second and third parts of their appData
        // triples. Each row's AppInfo builds its own AppInfoClickListener. Every other item
        // reaches the else branch, which binds only an AdViewHolder.
        when (val item = items[position]) {
            is DayUsageItem -> bindDayUsage(holder.itemView, item)
            is TopUsageAppItem -> bindTopApps(holder.itemView, R.string.dash_top_usage, "usage", "daily", false,
                item.apps.map { Triple(it.first.packageName, it.first.time, it.second) }) { AppInfoClickListener(it) }
            is TopFrequentAppItem -> bindTopApps(holder.itemView, R.string.dash_top_frequency, "frequency", "daily", true,
                item.apps.map { Triple(it.first.packageName, it.first.time, it.second) }) { AppInfoClickListener(it) }
            is TopWeeklyUsageAppItem -> bindTopApps(holder.itemView, R.string.dash_top_weekly_usage, "usage", "weekly", false,
                item.appData.map { Triple(it.second.packageName, it.second.time, it.third) }) { AppInfoClickListener(it) }
            is TopWeeklyFrequentAppItem -> bindTopApps(holder.itemView, R.string.dash_top_weekly_frequency, "frequency", "weekly", true,
                item.appData.map { Triple(it.second.packageName, it.second.time, it.third) }) { AppInfoClickListener(it) }
            is HourlyUsageItem -> (holder as ChartViewHolder).let {
                // The right axis takes HourAxisFormatter and the x axis takes TimeAxisFormatter;
                // setUpChart's first formatter goes to axisRight.
                setUpChart(it.chart, HourAxisFormatter(it), TimeAxisFormatter(), it.buildEntries(item.appData))
            }
            is WeeklyUsageChartItem -> (holder as UsageChartViewHolder).let {
                it.titleText.setText(R.string.dash_weekly_chart)
                // StartTimeAxisFormatter reads item.appData using each x value as an index. The x
                // values of the entries built here must therefore be positions in that same list.
                setUpChart(it.chart, DayAxisFormatter(it), StartTimeAxisFormatter(item.appData), it.buildChartEntries(item.appData))
            }
            else -> if (holder is AdViewHolder) bindAd(holder)
        }
    }

    private fun bindDayUsage(view: View, item: DayUsageItem) {
        // usage is in milliseconds. formatDuration shows it as text, and dividing by 60 000 gives
        // the ring's whole minutes. For example, 5 400 000 ms shows "1h 30m" and sets progress 90.
        val (usage, unlocks) = item.getData()
        view.findViewById<TextView>(R.id.day_usage_time).text = ViewUtils.formatDuration(usage)
        view.findViewById<TextView>(R.id.day_unlock_count).text = view.context.getString(R.string.dash_unlocks, unlocks)
        // The ring's full circle is the day's 1440 minutes.
        view.findViewById<cn.telbetra.ui.widget.GradientProgressBar>(R.id.day_usage_ring)
            .setProgress((usage / 60_000).toInt(), true)
    }

    /**
     * Rows are (package, time or launch count, app); the first row is the largest and sets the full bar length.
     */
    private fun bindTopApps(
        view: View,
        @StringRes title: Int,
        mode: String,
        interval: String,
        counts: Boolean,
        rows: List<Triple<String, Long, AppInfo?>>,
        listener: (AppInfo) -> View.OnClickListener
    ) {
        // The title string is resolved once, so the header label and the text passed to
        // TopAppStatsActivity always match.
        val titleText = view.context.getString(title)
        view.findViewById<TextView>(R.id.top_apps_title).text = titleText
        view.findViewById<View>(R.id.top_apps_header).setOnClickListener {
            TopAppStatsActivity.start(it.context, mode, interval, titleText)
        }
        val list = view.findViewById<LinearLayout>(R.id.top_apps_list)
        // Holders are recycled, so rows left from a previous bind are removed before new ones are
        // added.
        list.removeAllViews()
        // The card shows the first five, as many as the day's usage query returns; the full list
        // opens from the header.
        val shown = rows.take(5)
        // An empty list gives top 0 and the loop never runs. A top of 0 with a row value of 0
        // gives NaN, which toInt makes 0, so that bar gets 2 px.
        val top = shown.firstOrNull()?.second ?: 0L
        for ((packageName, value, appInfo) in shown) {
            // The row is inflated against list so it gets LinearLayout params, then added at the
            // end of this pass.
            val row = inflater.inflate(R.layout.card_app_row, list, false)
            val icon = row.findViewById<ImageView>(R.id.app_row_icon)
            val name = row.findViewById<TextView>(R.id.app_row_name)
            if (appInfo != null) {
                ViewUtils.loadAppIcon(icon, appInfo.applicationInfo)
                name.text = appInfo.label
                // Each app row gets its own listener from the factory the caller passes in.
                row.setOnClickListener(listener(appInfo))
            } else {
                // An app no longer installed shows its package name and opens nothing.
                icon.setImageResource(R.drawable.dash_app_placeholder)
                name.text = packageName
                row.setOnClickListener(NoOpClickListener)
            }
            // When counts is set, the raw number goes into the dash_count string. Otherwise value
            // is milliseconds; for example, 3 720 000 gives "1h 2m".
            row.findViewById<TextView>(R.id.app_row_value).text =
                if (counts) view.context.getString(R.string.dash_count, value) else ViewUtils.formatDuration(value)
            val bar = row.findViewById<View>(R.id.app_row_bar)
            val params = bar.layoutParams
            // The width is value over top, times 180dp in pixels, with a floor of 2. For example,
            // top 7 200 000 and value 1 800 000 at density 3 give 0.25 × 540 = 135 px.
            params.width = max((value.toDouble() / top * ViewUtils.dpToPx(bar.resources, 180f)).toInt(), 2)
            // Assigning the params back makes the view take the new width.
            bar.layoutParams = params
            list.addView(row)
        }
    }

    /**
     * Configures a chart for both the hourly and the weekly cards, replacing any data left from an
     * earlier bind.
     */
    private fun setUpChart(
        chart: BarChart,
        valueFormatter: com.github.mikephil.charting.formatter.ValueFormatter,
        xFormatter: com.github.mikephil.charting.formatter.ValueFormatter,
        entries: List<BarEntry>
    ) {
        // An empty description text hides the chart's default description label.
        chart.description = Description().apply { text = "" }
        // Both y axes start at 0. The left one is hidden, and the right one carries the value
        // labels.
        chart.axisLeft.axisMinimum = 0f
        chart.axisLeft.isEnabled = false
        chart.axisRight.axisMinimum = 0f
        chart.axisRight.setValueFormatter(valueFormatter)
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.setValueFormatter(xFormatter)
        chart.legend.isEnabled = false
        // One colour per stacked package, in the order the entries stack them.
        val dataSet = BarDataSet(entries, "")
        // Colour resource ids are turned into colour ints here, because BarDataSet takes colours,
        // not ids.
        dataSet.colors = listOf(R.color.dash_stack_1, R.color.dash_stack_2, R.color.dash_stack_3, R.color.dash_stack_4,
            R.color.dash_stack_5).map { ContextCompat.getColor(chart.context, it) }
        // No value is drawn on top of the bars.
        dataSet.setDrawValues(false)
        chart.setData(BarData(listOf<IBarDataSet>(dataSet)))
        chart.invalidate()
    }

    /**
     * Hands a loaded ad from the preloader's cache to this card; the card's own subscription renders it.
     */
    private fun bindAd(holder: AdViewHolder) {
        // A recycled card may still hold the subscription from its previous bind. Disposing it
        // first keeps one cache subscription per holder.
        holder.disposable?.dispose()
        // The new subscription is kept in two places: on the holder for the next rebind, and in
        // activity.disposables so it also ends with the activity.
        holder.disposable = CardAdPreloader.cache.subject
            .filter(NonEmptyFilter)
            .filter(LoadedFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = LogErrorHandler, onNext = AdCardNextHandler(holder))
            .addTo(activity.disposables)
    }
}
