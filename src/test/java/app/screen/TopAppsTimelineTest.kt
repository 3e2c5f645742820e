/*
 * Shared Robolectric helpers, plus tests of the top-apps ranking screen and the usage timeline
 * screen. The helpers install fake packages, wait until AppRepository lists them, poll a condition
 * while draining the main looper, and lay out a RecyclerView tall enough to hold every row.
 * TopAppsTimelineTest inserts today's events into AppDatabase on one worker thread, starts each
 * activity from a launcher activity, waits for the expected row count, and checks names,
 * durations, bar widths, icons and clicks. It also checks how the screens respond to lifecycle
 * changes: the database stream on pause and resume, and the banner on destroy. tearDown closes the
 * database on the same worker and clears the instance, so the next test starts empty.
 */
package app.screen

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ViewUtils
import app.dashboard.card.HistoryAdapter
import app.info.viewmodel.ChartState
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.model.AppDatabase
import app.usage.tracker.screen.time.ui.TopAppStatsActivity
import app.usage.tracker.screen.time.ui.UsageTimelineActivity
import app.usage.util.DateUtils
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial.Icon
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Executors

// Shared with app.reminder.ReminderSettingsTest.
internal fun until(condition: () -> Boolean) {
    // The ten-second deadline starts at the first call; check throws IllegalStateException("timed
    // out") once it passes.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle() // may run slow first-time work: the condition is tested again first
        // The short sleep lets background threads, such as database or IO work, move on between
        // checks.
        Thread.sleep(20)
    }
}

/**
 * Registers a package with one activity, named "$pkg.Main"; nonLocalizedLabel is what the package
 * manager returns as the app's label.
 */
internal fun installApp(pkg: String, label: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
    packageName = pkg
    applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    activities = arrayOf(ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" })
})

/** Reads the installed apps into AppRepository's cache once the application's own start-up read (on an IO thread)
 *  can no longer overwrite it with a list taken before the test installed its packages. */
internal fun refreshApps(vararg pkgs: String) =
    until { AppRepository.queryApps(); Thread.sleep(100); pkgs.all { AppRepository.findApp(it) != null } }

/** The list's rows after one layout pass tall enough for all of them. */
internal fun laidOut(list: RecyclerView): List<View> {
    // The list is measured at exactly 1080 by 8000 pixels, so that every row fits in the single
    // layout pass.
    list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(8000, EXACTLY))
    list.layout(0, 0, 1080, 8000)
    // Only attached children are returned, so a row that falls below 8000 pixels would be missing
    // from the result.
    return (0 until list.childCount).map { list.getChildAt(it) }
}

@RunWith(RobolectricTestRunner::class)
class TopAppsTimelineTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One thread runs all database work in submission order, so inserts finish before any query
     * and before tearDown's close.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * The lower bound of today's range from DateUtils; every stored event is placed at a minute
     * offset from it.
     */
    private val day = DateUtils.dayRange(Calendar.getInstance(), Date()).first
    private val min = 60_000L
    /**
     * Set in setUp; each activity under test is started from it, and its shadow returns the intent
     * that open() builds from.
     */
    private lateinit var launcher: Activity

    // Room refuses the main thread.
    private fun store(pkg: String, begin: Long, minutes: Long, end: Long = begin + minutes * min) =
            worker.submit { AppDatabase.getInstance(app)!!.getEventDao().insert(AppEvent(null, pkg, begin, end)) }.get()

    /** Builds the activity the launcher started and lays out its list once it holds [count] rows. */
    private fun <A : AppCompatActivity> open(type: Class<A>, listId: Int, count: Int) =
            Robolectric.buildActivity(type, shadowOf(launcher).nextStartedActivity).setup().also {
                // The list is read from the built activity after setup has run its create, start
                // and resume steps.
                val list = it.get().findViewById<RecyclerView>(listId)
                // Waits for exactly count items, so a list that fills with extra rows also times
                // out.
                until { list.adapter!!.itemCount == count }
                // The laid-out rows are cached for texts() and icon().
                rows = laidOut(list)
            }

    /**
     * Replaced on each open() call; until then, texts() and icon() see no rows.
     */
    private var rows = listOf<View>()

    /**
     * Throws if any row lacks a view with that id.
     */
    private fun texts(id: Int) = rows.map { it.findViewById<TextView>(id).text.toString() }

    /**
     * The cast fails unless the image is an IconicsDrawable; the helper returns the icon the
     * drawable shows.
     */
    private fun icon(row: Int, id: Int) = (rows[row].findViewById<ImageView>(id).drawable as IconicsDrawable).icon

    @Before
    fun setUp() {
        // Drops any database instance from an earlier test, so getInstance opens one for this
        // test's application.
        AppDatabase.setInstance(null)
        installApp("com.a", "Alpha")
        installApp("com.b", "Beta")
        // Both labels must be in AppRepository before any screen maps packages to names.
        refreshApps("com.a", "com.b")
        // A plain activity used only so its shadow records the intents that start() sends.
        launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Screen markers out-rank every app by time and by count unless they are left out.
        store("__screen_on", day + 5 * min, 300)
        for (i in 6..8) store("__screen_off", day + i * min, 300)
        // com.a totals 30 + 5 = 35 minutes over two sessions, com.b has 10 minutes, and com.gone,
        // which is never installed, has 20.
        store("com.a", day + 60 * min, 30)
        store("com.b", day + 120 * min, 10)
        store("com.a", day + 180 * min, 5)
        store("com.gone", day + 240 * min, 20)
    }

    @After
    fun tearDown() {
        // The database is closed on the same worker that wrote to it, after every earlier insert
        // has run.
        worker.submit { AppDatabase.getInstance(app)!!.close() }.get()
        AppDatabase.setInstance(null)
        // Stops the worker so each test's thread ends with it.
        worker.shutdown()
    }

    @Test
    fun topAppsByTimeRankTodaysAppsWithBarsScaledToTheFirst() {
        // With "usage" and "daily" the screen ranks apps by total time today, as the assertions
        // below show; the last argument becomes the action bar title.
        TopAppStatsActivity.start(launcher, "usage", "daily", "Top apps")
        // Three rows: the screen markers are left out, leaving Alpha, com.gone and Beta.
        val controller = open(TopAppStatsActivity::class.java, R.id.apps_list, 3)
        val activity = controller.get()
        assertEquals("Top apps", activity.supportActionBar!!.title)
        // A package with no installed label is listed under its package name.
        assertEquals(listOf("Alpha", "com.gone", "Beta"), texts(R.id.nameView))
        // Alpha's two sessions add up: 30 + 5 = 35 minutes.
        assertEquals(listOf("35m", "20m", "10m"), texts(R.id.usageTextView))
        val full = ViewUtils.dpToPx(activity.resources, 180f)
        // Each bar is the full width times usage divided by the first app's usage; with a full
        // width of 350 px the bars would be 350, 200 and 100.
        assertEquals(listOf(full, full * 20 / 35, full * 10 / 35), rows.map { it.findViewById<View>(R.id.usageBar).layoutParams.width })
        // An uninstalled package gets the block icon and opens nothing.
        assertEquals(Icon.gmd_block, icon(1, R.id.iconView))
        // Clicking the uninstalled app's row must start no activity.
        rows[1].performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        rows[0].performClick()
        // Clicking an installed app's row starts an activity carrying its package in the "package"
        // extra.
        assertEquals("com.a", shadowOf(activity).nextStartedActivity.getStringExtra("package"))

        // Pause stops the database stream; resume starts one new one and keeps its handle.
        val state = TopAppStatsActivity::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(activity) as ChartState
        // While resumed, the view model holds the handle of the live database subscription.
        val first = state.disposable!!
        controller.pause()
        // Pause both disposes the subscription and clears the field.
        assertTrue(first.isDisposed && state.disposable == null)
        controller.resume()
        // Resume stores a new handle, not the disposed one.
        assertFalse(state.disposable!!.isDisposed)
    }

    @Test
    fun launchCountsForTheWeekLeaveScreenMarkersOut() {
        // The lower bound of this week's range; the two extra events below sit one and two minutes
        // after it.
        val week = DateUtils.weekRange(Calendar.getInstance(), Date()).first
        // With its session from setUp, com.b now has three launches, against com.a's two and
        // com.gone's one.
        store("com.b", week + min, 1)
        store("com.b", week + 2 * min, 1)
        TopAppStatsActivity.start(launcher, "frequency", "weekly", "Most launched")
        open(TopAppStatsActivity::class.java, R.id.apps_list, 3)
        // Ranked by launch count, highest first.
        assertEquals(listOf("Beta", "Alpha", "com.gone"), texts(R.id.app_name))
        // Counts are shown with an "x" suffix.
        assertEquals(listOf("3x", "2x", "1x"), texts(R.id.app_usage_time))
        // The uninstalled package, ranked last here, still gets the block icon.
        assertEquals(Icon.gmd_block, icon(2, R.id.app_icon))
    }

    @Test
    fun timelineListsSessionsAndScreenRowsUnderABanner() {
        // An end of 0 is stored for a session that has not ended, and the timeline leaves such
        // sessions out.
        store("com.a", day + 300 * min, 0, end = 0) // still open
        UsageTimelineActivity.start(launcher)
        // Eight rows: four closed app sessions, three screen-off markers and one screen-on marker.
        val controller = open(UsageTimelineActivity::class.java, R.id.timeline_list, 8)
        // Closed sessions only, latest first.
        assertEquals(listOf("com.gone", "Alpha", "Beta", "Alpha", "Screen off", "Screen off", "Screen off", "Screen on"), texts(R.id.app_name))
        // The first row is the latest closed session, com.gone at 240 minutes into the day.
        val t = Date(day + 240 * min)
        // The first row shows the formatted date, the short local time of the start, and the
        // 20-minute duration.
        assertEquals(listOf(ViewUtils.formatDate(t.time), DateFormat.getTimeInstance(DateFormat.SHORT).format(t), "20m"),
                listOf(R.id.date, R.id.time, R.id.app_time).map { texts(it)[0] })
        // Rows 0, 4 and 7 are com.gone, the first screen-off marker and the screen-on marker, and
        // each uses a different icon.
        assertEquals(listOf(Icon.gmd_block, Icon.gmd_screen_lock_portrait, Icon.gmd_stay_current_portrait),
                listOf(icon(0, R.id.app_icon), icon(4, R.id.app_icon), icon(7, R.id.app_icon)))

        val activity = controller.get()
        // A row recycled from an app to a screen row no longer opens that app.
        val list = activity.findViewById<RecyclerView>(R.id.timeline_list)
        // A holder made outside the list can be rebound by hand, so one view can be shown going
        // from an app row to a screen row.
        val adapter = list.adapter as HistoryAdapter
        val holder = adapter.onCreateViewHolder(list, 0)
        // Position 1 is an Alpha session, so a click opens com.a.
        adapter.bindViewHolder(holder, 1)
        holder.itemView.performClick()
        assertEquals("com.a", shadowOf(activity).nextStartedActivity.getStringExtra("package"))
        // Position 4 is a screen-off marker; binding it must replace the click behaviour left from
        // position 1.
        adapter.bindViewHolder(holder, 4)
        holder.itemView.performClick()
        // Nothing is started once the holder shows a screen row.
        assertNull(shadowOf(activity).nextStartedActivity)

        val banner = activity.findViewById<ViewGroup>(R.id.adBannerContainer)
        // The banner is attached asynchronously, so the test polls for it.
        until { banner.childCount == 1 }
        val ad = banner.getChildAt(0) as ViewGroup
        // The attached child must be the activity's own adView, and the container must be visible
        // and filled.
        assertTrue(banner.visibility == View.VISIBLE && ad === activity.adView && ad.childCount > 0)
        // Runs the activity through pause, stop and destroy in the order the system uses.
        controller.pause().stop().destroy()
        // Detached, container hidden, and the banner destroyed (the stand-in empties itself).
        assertTrue(banner.childCount == 0 && banner.visibility == View.GONE && ad.childCount == 0)
    }
}
