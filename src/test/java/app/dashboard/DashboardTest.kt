/*
 * Robolectric tests drive the dashboard's MainActivity against a seeded event database and check
 * its cards, numbers and charts, the screens their clicks open, and the chart-entry builders and
 * UsageLoader bucketing underneath. Every test starts from setUp's fixed sessions and unlocks for
 * today and for one other day of the current week. The test then opens the activity with a chosen
 * usage-access mode. Database calls go through off, one worker thread, and until pumps the main
 * looper until the asynchronously loaded adapter reaches the expected state. Cards are read by
 * binding fresh view holders from the adapter, never from the laid-out recycler.
 */
package app.dashboard

import android.app.AppOpsManager
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.pm.*
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ViewUtils
import app.dashboard.card.DashboardAdapter.ViewType.*
import app.dashboard.chart.ChartViewHolder
import app.dashboard.chart.UsageChartViewHolder
import app.info.viewmodel.UsageLoader
import app.usage.tracker.screen.time.R
import app.screen.refreshApps
import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.model.AppDatabase
import app.usage.tracker.screen.time.ui.*
import app.usage.util.DateUtils
import com.github.mikephil.charting.charts.BarChart
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    // A getter, so each use reads the application Robolectric set up for the running test.
    private val app get() = RuntimeEnvironment.getApplication()
    // Also a getter, so after setUp or tearDown clears the held instance, the next use goes
    // through getInstance again; the !! fails at once if that returns null.
    private val dao get() = AppDatabase.getInstance(app)!!.getEventDao()
    // A single thread, so inserts and queries run in the order they are submitted.
    private val worker = Executors.newSingleThreadExecutor()
    private val h = 3_600_000L
    private val today = DateUtils.dayRange(Calendar.getInstance(), Date())
    // week.first is the week's first millisecond; slot indexes below count whole days of 24 * h
    // from it.
    private val week = DateUtils.weekRange(Calendar.getInstance(), Date())
    // Another day of the same week: yesterday, or tomorrow when today starts the week.
    private val other = if (today.first > week.first) today.first - 24 * h else today.first + 24 * h
    private lateinit var activity: MainActivity

    // Runs block on the worker and waits up to 10 seconds for its result, so a timeout or an
    // exception inside block fails the test through get.
    private fun <T> off(block: () -> T): T = worker.submit(Callable(block)).get(10, TimeUnit.SECONDS)

    // Idles the main looper until condition holds, so results posted by background loads reach the
    // adapter; after 10 seconds of wall time it fails with "timed out", and the 20 ms sleep gives
    // loading threads time between checks.
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    // Registers pkg in the shadow package manager with a launchable activity and label as its
    // name; com.gone is never installed and is expected under its package name.
    private fun install(pkg: String, label: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        activities = arrayOf(ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" })
    })

    // One app session of the given minutes from begin, e.g. session("com.a", t + h, 30) spans t +
    // 1h to t + 1h30m.
    private fun session(pkg: String, begin: Long, minutes: Int) = AppEvent(null, pkg, begin, begin + minutes * 60_000L)

    // A one-second event under __screen_on, counted by the dashboard as an unlock and charted as
    // its own stack.
    private fun unlock(at: Long) = AppEvent(null, "__screen_on", at, at + 1000)

    // The usage-stats mode is set before the activity is built, so MainActivity sees it from its
    // first setup; refreshApps gets every package AppRepository currently queries.
    private fun open(access: Int) {
        val appOps = app.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, access)
        refreshApps(*AppRepository.queryApps().map { it.packageName }.toTypedArray())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    // Creates a holder of position i's view type with the recycler as parent and binds position i
    // into it, giving the card's view without waiting for layout or scrolling.
    private fun card(i: Int): RecyclerView.ViewHolder = activity.adapter.run {
        createViewHolder(activity.findViewById(R.id.card_recycler_view), getItemViewType(i)).also { bindViewHolder(it, i) }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** (name, value, bar width) per app row of a top-list card. */
    private fun rows(i: Int): List<Triple<String, String, Int>> {
        val list = card(i).itemView.findViewById<LinearLayout>(R.id.top_apps_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { Triple(text(it, R.id.app_row_name), text(it, R.id.app_row_value), it.findViewById<View>(R.id.app_row_bar).lpWidth()) }
    }

    private fun View.lpWidth() = layoutParams.width

    // Expected bar width for a share of the top row's value: ratio times 180 dp in pixels, never
    // under 2 px, e.g. bar(0.5) is half of 180 dp.
    private fun bar(ratio: Double) = maxOf((ratio * ViewUtils.dpToPx(app.resources, 180f)).toInt(), 2)

    // Each entry of the first data set as its stacked y values, in stack order.
    private fun stacks(chart: BarChart) = chart.data.dataSets[0].values.map { it.yVals.toList() }

    // Takes the next intent MainActivity started off the shadow's queue, or null when none was
    // started.
    private fun started() = shadowOf(activity).nextStartedActivity

    @Before
    fun setUp() {
        // Drops any held database instance so this test's inserts go to a fresh getInstance
        // result.
        AppDatabase.setInstance(null)
        install("com.a", "Alpha")
        install("com.b", "Beta")
        // Today gets com.a 90 min in three 30-minute sessions, com.b 45 min, com.gone 10 min and
        // three unlocks; the other day gets one unlock and two hour-long com.b sessions.
        val t = today.first
        off {
            dao.insertAll(listOf(unlock(t + 59 * 60_000), session("com.a", t + h, 30), session("com.a", t + h + h / 2, 30),
                session("com.a", t + 2 * h, 30), unlock(t + 2 * h + 59 * 60_000), session("com.b", t + 3 * h, 30),
                unlock(t + 4 * h + 59 * 60_000), session("com.b", t + 5 * h, 15), session("com.gone", t + 6 * h, 10),
                unlock(other + 9 * h), session("com.b", other + 10 * h, 60), session("com.b", other + 11 * h, 60)))
        }
    }

    @After
    fun tearDown() {
        // Closed on the worker, the thread that used it, before the instance is cleared; emptying
        // AppRepository.apps keeps this test's apps out of the next.
        off { AppDatabase.getInstance(app)!!.close() }
        AppDatabase.setInstance(null)
        AppRepository.apps = listOf()
    }

    @Test
    fun dashboardShowsTheDayAndWeekAndOpensEachScreen() {
        open(AppOpsManager.MODE_ALLOWED)
        // Eleven items is the full layout shown with usage access.
        until { activity.adapter.items.size == 11 }
        assertEquals(listOf(HEADER, DAYUSAGE, TOP_USAGE_APP, TOP_FREQUENT_APP, HOURLY_USAGE_CHART, NATIVE_AD, TOP_WEEKLY_USAGE_APP,
            TOP_WEEKLY_FREQUENT_APP, WEEKLY_USAGE_CHART, SETTINGS, FOOTER), activity.adapter.items.map { it.getType() })

        val day = card(1).itemView
        // 90 + 45 + 10 = 145 minutes, 2h 25m; unlock events add nothing to it.
        assertEquals("2h 25m", text(day, R.id.day_usage_time))
        assertEquals("3 unlocks", text(day, R.id.day_unlock_count))

        // Bars scale to the top row: Alpha's 90 min fills it, Beta 45/90 is half, com.gone 10/90.
        assertEquals(listOf(Triple("Alpha", "1h 30m", bar(1.0)), Triple("Beta", "45m", bar(0.5)),
            Triple("com.gone", "10m", bar(10 / 90.0))), rows(2))
        assertEquals(listOf(Triple("Alpha", "3x", bar(1.0)), Triple("Beta", "2x", bar(2 / 3.0)),
            Triple("com.gone", "1x", bar(1 / 3.0))), rows(3))
        // The week adds the other day: Beta 45 + 120 = 165 min and 2 + 2 = 4 sessions, putting it
        // above Alpha.
        assertEquals(listOf("Beta" to "2h 45m", "Alpha" to "1h 30m", "com.gone" to "10m"), rows(6).map { it.first to it.second })
        assertEquals(listOf("Beta" to "4x", "Alpha" to "3x", "com.gone" to "1x"), rows(7).map { it.first to it.second })

        // Hourly chart: one bar per hour in minutes, stacks in first-seen order (__screen_on, com.a, com.b, com.gone).
        val hourly = (card(4) as ChartViewHolder).chart
        val hours = stacks(hourly)
        // One second of unlock in minutes.
        val s = 1 / 60f
        assertEquals(24, hours.size)
        // Hour 1 holds both com.a sessions starting at 1h and 1h30m, 60 in all; hours 0, 2 and 4
        // each hold a single unlock second.
        assertEquals(listOf(listOf(s, 0f, 0f, 0f), listOf(0f, 60f, 0f, 0f), listOf(s, 30f, 0f, 0f), listOf(0f, 0f, 30f, 0f),
            listOf(s, 0f, 0f, 0f), listOf(0f, 0f, 15f, 0f), listOf(0f, 0f, 0f, 10f)), hours.take(7))
        assertEquals(listOf("0AM", "", "4", "12PM"), listOf(0f, 1f, 4f, 12f).map { hourly.xAxis.valueFormatter.getFormattedValue(it) })
        assertEquals("30m", hourly.axisRight.valueFormatter.getFormattedValue(30.4f))

        val weekly = (card(8) as UsageChartViewHolder).chart
        val days = stacks(weekly)
        assertEquals(7, days.size)
        // Stacks follow the first day holding usage, so each day is compared by its non-zero values.
        val on = { d: Long -> days[((d - week.first) / (24 * h)).toInt()].filter { it > 0f }.sorted() }
        // Weekly stacks are in hours, seconds / 3600, e.g. com.a's 5400 s is 1.5.
        val hoursOf = { seconds: List<Int> -> seconds.map { it.toFloat() / 60 / 60 } }
        // Today: 3 s of unlocks, 600 s com.gone, 2700 s com.b, 5400 s com.a.
        assertEquals(hoursOf(listOf(3, 600, 2700, 5400)), on(today.first))
        // The other day: one unlock second and two hours of com.b.
        assertEquals(hoursOf(listOf(1, 7200)), on(other))
        assertEquals("00:00", weekly.xAxis.valueFormatter.getFormattedValue(0f))
        assertEquals("2h", weekly.axisRight.valueFormatter.getFormattedValue(2f))

        // An app row, an unknown app's row, each top list's header, settings, the timeline footer.
        val appRows = card(2).itemView.findViewById<LinearLayout>(R.id.top_apps_list)
        // Row 0 of the daily list is Alpha, so AppInfoActivity opens for com.a.
        appRows.getChildAt(0).performClick()
        started().let { assertEquals(AppInfoActivity::class.java.name, it.component!!.className); assertEquals("com.a", it.getStringExtra("package")) }
        // Row 2 is com.gone, which isn't installed, so nothing starts.
        appRows.getChildAt(2).performClick()
        assertNull(started())
        // Each top-list header opens TopAppStatsActivity with mode, interval and title extras
        // matching its card.
        for ((i, extras) in mapOf(2 to listOf("usage", "daily", "Most used"), 3 to listOf("frequency", "daily", "Most opened"),
            6 to listOf("usage", "weekly", "Most used in the week"), 7 to listOf("frequency", "weekly", "Most opened in the week"))) {
            card(i).itemView.findViewById<View>(R.id.top_apps_header).performClick()
            val intent = started()
            assertEquals(TopAppStatsActivity::class.java.name, intent.component!!.className)
            assertEquals(extras, listOf("mode", "interval", "title").map { intent.getStringExtra(it) })
        }
        // Positions 9 and 10 are the settings card and the footer in the order asserted above.
        card(9).itemView.performClick()
        assertEquals(MoreSettingsActivity::class.java.name, started().component!!.className)
        card(10).itemView.performClick()
        assertEquals(UsageTimelineActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun pickingADateReloadsThatDay() {
        open(AppOpsManager.MODE_ALLOWED)
        until { activity.adapter.items.size == 11 }
        // The icon opens the date picker, fetched as the latest shown dialog.
        activity.findViewById<View>(R.id.calendar_icon).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val c = Calendar.getInstance().apply { timeInMillis = other }
        picker.updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The reload is seen once the day card shows that day's two hour-long com.b sessions.
        until { activity.adapter.items.size == 11 && text(card(1).itemView, R.id.day_usage_time) == "2h 0m" }
        assertEquals("1 unlocks", text(card(1).itemView, R.id.day_unlock_count))
        assertEquals(listOf("Beta" to "2h 0m"), rows(2).map { it.first to it.second })
        // Unchanged, because the picked day lies in the same week.
        assertEquals(listOf("Beta" to "2h 45m", "Alpha" to "1h 30m", "com.gone" to "10m"), rows(6).map { it.first to it.second })
        // The icon's text is the picked day of month, zero-padded to two digits.
        assertEquals(c[Calendar.DAY_OF_MONTH].toString().padStart(2, '0'), text(activity.findViewById(R.id.calendar_icon), R.id.date_text))
        assertEquals("By hour" to "Week by day", text(card(4).itemView, R.id.chart_card_label) to text(card(8).itemView, R.id.chart_title))
    }

    @Test
    fun withoutUsageAccessOnlyThePermissionCardShowsAndAsksAgain() {
        open(AppOpsManager.MODE_IGNORED)
        until { activity.adapter.items.isNotEmpty() }
        assertEquals(listOf(HEADER, DAYUSAGE, PERMISSION), activity.adapter.items.map { it.getType() })
        // Dialogs shown so far, so the click must open exactly one more.
        val asked = ShadowDialog.getShownDialogs().size
        // Position 2 is the permission card.
        card(2).itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(asked + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun chartEntriesStackEveryPackageInFirstSeenOrder() {
        // Range and label are left empty; only the list of AppUsageTime values feeds the entry
        // builders.
        fun bucket(vararg apps: Pair<String, Long>) = Triple(0L to 0L, "", apps.map { AppUsageTime(it.first, it.second) })
        // In minutes: the first bucket has a 1 and b 2, and c appears twice in the last.
        val data = listOf(bucket("a" to 60_000, "b" to 120_000), bucket("b" to 60_000), bucket(), bucket("c" to 60_000, "c" to 180_000))
        val inflater = android.view.LayoutInflater.from(app)
        val hourly = ChartViewHolder(inflater.inflate(R.layout.card_hourly_chart, null)).buildEntries(data)
        // A package missing from a bucket is 0 there, never the previous bucket's value; a repeat overwrites.
        assertEquals(listOf(listOf(1f, 2f, 0f), listOf(0f, 1f, 0f), listOf(0f, 0f, 0f), listOf(0f, 0f, 3f)),
            hourly.map { it.yVals.toList() })
        // Weekly values are in hours: 5_400_999 ms is expected as exactly 1.5, the extra 999 ms
        // not showing.
        val weekly = UsageChartViewHolder(inflater.inflate(R.layout.card_weekly_chart, null))
            .buildChartEntries(listOf(bucket("a" to 5_400_999)))
        assertEquals(listOf(1.5f), weekly[0].yVals.toList())
    }

    @Test
    fun bucketsSplitTheDayByHourAndTheWeekByDayWithInclusiveEnds() {
        val t = today.first
        // com.c begins 1 ms before 2h, in hour 1's last millisecond; com.d begins exactly at 2h,
        // in hour 2.
        off { dao.insertAll(listOf(session("com.c", t + 2 * h - 1, 1), session("com.d", t + 2 * h, 2))) }
        val loader = UsageLoader()
        val hours = off { loader.hourlyBuckets(dao, t) }
        // Each hour spans its first to its last millisecond, e.g. hour 0 is t to t + h - 1.
        assertEquals((0..23).map { (t + it * h) to (t + (it + 1) * h - 1) }, hours.map { it.first })
        assertEquals((0..23).map { "${it}h" }, hours.map { it.second })
        // An event is counted in the bucket its begin falls in, up to the bucket's last millisecond.
        assertEquals(listOf(AppUsageTime("com.a", 60 * 60_000L), AppUsageTime("com.c", 60_000L)), hours[1].third)
        // Hour 2 holds com.a's 2h session, com.d and the 2h59m unlock, in that order.
        assertEquals(listOf("com.a", "com.d", "__screen_on"), hours[2].third.map { it.packageName })
        val days = off { loader.dailyBuckets(dao, week.first) }
        // Seven day buckets end to end from the week's start, each ending 1 ms before the next
        // begins.
        assertEquals((0..6).map { (week.first + it * 24 * h) to (week.first + (it + 1) * 24 * h - 1) }, days.map { it.first })
        // Each day is labelled with its own date.
        assertEquals((0..6).map { java.text.SimpleDateFormat("MM-dd").format(Date(week.first + it * 24 * h)) }, days.map { it.second })
    }
}
