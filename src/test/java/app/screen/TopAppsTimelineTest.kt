package app.screen

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ViewUtils
import app.info.viewmodel.ChartState
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.model.AppDatabase
import app.usage.tracker.screen.time.ui.AppInfoActivity
import app.usage.tracker.screen.time.ui.TopAppStatsActivity
import app.usage.tracker.screen.time.ui.UsageTimelineActivity
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import common.date.time.util.dayRange
import common.date.time.util.weekRange
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TopAppsTimelineTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val worker = Executors.newSingleThreadExecutor()
    private val day = dayRange(Calendar.getInstance(), Date()).first
    private val min = 60_000L
    private lateinit var launcher: Activity

    private fun <T> off(block: () -> T): T = worker.submit(Callable(block)).get(10, TimeUnit.SECONDS)

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun store(pkg: String, begin: Long, minutes: Long) =
            off { AppDatabase[app]!!.getEventDao().insert(AppEvent(null, pkg, begin, begin + minutes * min)) }

    private fun installApp(pkg: String, label: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        activities = arrayOf(ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" })
    })

    /** Starts the activity the launcher asked for and lays its list out once it has rows. */
    private fun <A : AppCompatActivity> open(type: Class<A>, listId: Int, rows: Int): Pair<ActivityController<A>, List<View>> {
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(type, intent).setup()
        val list = controller.get().findViewById<RecyclerView>(listId)
        until { list.adapter!!.itemCount == rows }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return controller to (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun icon(row: View, id: Int) = (row.findViewById<ImageView>(id).drawable as IconicsDrawable).icon

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        installApp("com.a", "Alpha")
        installApp("com.b", "Beta")
        AppRepository.queryApps()
        launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Screen markers out-rank every app by time and by count unless they are filtered out.
        store("__screen_on", day + 5 * min, 300)
        store("__screen_off", day + 6 * min, 300)
        store("__screen_off", day + 7 * min, 300)
        store("__screen_off", day + 8 * min, 300)
        store("com.a", day + 60 * min, 30)
        store("com.b", day + 120 * min, 10)
        store("com.a", day + 180 * min, 5)
        store("com.gone", day + 240 * min, 20)
    }

    @After
    fun tearDown() {
        off { AppDatabase[app]!!.close() }
        AppDatabase.setInstance(null)
        worker.shutdown()
    }

    @Test
    fun topAppsByTimeRankTodaysAppsWithBarsScaledToTheFirst() {
        TopAppStatsActivity.start(launcher, "usage", "daily", "Top apps")
        val (controller, rows) = open(TopAppStatsActivity::class.java, R.id.apps_list, 3)
        val activity = controller.get()
        assertEquals("Top apps", activity.supportActionBar!!.title)
        assertEquals(listOf("Alpha", "com.gone", "Beta"), rows.map { text(it, R.id.nameView) })
        assertEquals(listOf("35m", "20m", "10m"), rows.map { text(it, R.id.usageTextView) })
        val full = ViewUtils.dpToPx(activity.resources, 180f)
        assertEquals(listOf(full, (full * 20.0 / 35).toInt(), (full * 10.0 / 35).toInt()),
                rows.map { it.findViewById<View>(R.id.usageBar).layoutParams.width })
        // An uninstalled package gets the block icon and opens nothing.
        assertEquals(GoogleMaterial.Icon.gmd_block, icon(rows[1], R.id.iconView))
        rows[1].performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        rows[0].performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(AppInfoActivity::class.java.name, detail.component!!.className)
        assertEquals("com.a", detail.getStringExtra("package"))

        // Pause stops the database stream; resume starts exactly one new one and keeps its handle.
        val state = TopAppStatsActivity::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(activity) as ChartState
        val first = state.disposable!!
        controller.pause()
        assertTrue(first.isDisposed)
        assertNull(state.disposable)
        controller.resume()
        assertFalse(state.disposable!!.isDisposed)
    }

    @Test
    fun launchCountsForTheWeekLeaveScreenMarkersOut() {
        val week = weekRange(Calendar.getInstance(), Date()).first
        store("com.b", week + min, 1)
        store("com.b", week + 2 * min, 1)
        TopAppStatsActivity.start(launcher, "frequency", "weekly", "Most launched")
        val (controller, rows) = open(TopAppStatsActivity::class.java, R.id.apps_list, 3)
        assertEquals(listOf("Beta", "Alpha", "com.gone"), rows.map { text(it, R.id.app_name) })
        assertEquals(listOf("3x", "2x", "1x"), rows.map { text(it, R.id.app_usage_time) })
        assertEquals(GoogleMaterial.Icon.gmd_block, icon(rows[2], R.id.app_icon))
        rows[1].performClick()
        assertEquals("com.a", shadowOf(controller.get()).nextStartedActivity.getStringExtra("package"))
    }

    @Test
    fun timelineListsSessionsAndScreenRowsUnderABanner() {
        off { AppDatabase[app]!!.getEventDao().insert(AppEvent(null, "com.a", day + 300 * min, 0)) } // still open
        UsageTimelineActivity.start(launcher)
        val (controller, rows) = open(UsageTimelineActivity::class.java, R.id.timeline_list, 8)
        // Closed sessions only, latest first.
        assertEquals(listOf("com.gone", "Alpha", "Beta", "Alpha", "Screen off", "Screen off", "Screen off", "Screen on"),
                rows.map { text(it, R.id.app_name) })
        assertEquals("20m", text(rows[0], R.id.app_time))
        assertEquals(ViewUtils.formatDate(day + 240 * min), text(rows[0], R.id.date))
        assertEquals(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(Date(day + 240 * min)), text(rows[0], R.id.time))
        assertEquals(GoogleMaterial.Icon.gmd_block, icon(rows[0], R.id.app_icon))
        assertEquals(GoogleMaterial.Icon.gmd_screen_lock_portrait, icon(rows[4], R.id.app_icon))
        assertEquals(GoogleMaterial.Icon.gmd_stay_current_portrait, icon(rows[7], R.id.app_icon))

        val activity = controller.get()
        val banner = activity.findViewById<LinearLayout>(R.id.adBannerContainer)
        until { banner.childCount == 1 }
        assertEquals(View.VISIBLE, banner.visibility)
        val ad = banner.getChildAt(0) as ViewGroup
        assertTrue(ad === activity.adView && ad.childCount > 0)
        controller.pause().stop().destroy()
        assertEquals(0, banner.childCount)
        assertEquals(View.GONE, banner.visibility)
        assertEquals(0, ad.childCount) // the banner was destroyed
    }
}
