/*
 * Robolectric tests of AppInfoActivity, the per-app screen, and of AppInfoViewModel's slot
 * building and average for one installed package. Each test installs com.example.game as "Game"
 * with the reminder off and a 5-minute interval, seeds events on a background thread where needed,
 * then opens the screen with an intent started from a plain host activity. It waits until the
 * usage text and the toggle animation have loaded. The checks cover the day and week charts, the
 * daily average, the reminder toggle with and without overlay permission, the target picker and
 * the outgoing links.
 */
package app.info

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.dashboard.card.TargetDateAdapter
import app.info.viewmodel.AppInfoViewModel
import app.usage.settings.AppSettings
import app.usage.tracker.screen.time.R
import app.screen.refreshApps
import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.model.AppDatabase
import app.usage.tracker.screen.time.ui.AppInfoActivity
import app.usage.util.DateUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.github.mikephil.charting.charts.BarChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

private const val PKG = "com.example.game"
private const val MIN = 60_000L
private const val HOUR = 3_600_000L
/**
 * One day in ms, the step between week slots.
 */
private const val DAY = 24 * HOUR

@RunWith(RobolectricTestRunner::class)
class AppInfoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = AppDatabase.getInstance(app)!!.getEventDao()
    private val day = DateUtils.dayRange(Calendar.getInstance(), Date())
    private val week = DateUtils.weekRange(Calendar.getInstance(), Date())
    /**
     * Index of today among the week's seven days, 0 on the week's first day.
     */
    private val todaySlot = ((day.first - week.first) / DAY).toInt()
    /**
     * The first two other days, so seeded week usage never lands on today.
     */
    private val otherSlots = (0 until 7).filter { it != todaySlot }.take(2)

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        // The screen is expected to show this 5-minute interval as 5m.
        AppSettings.removeOveruseApp(PKG)
        AppSettings.setAppInterval(PKG, 5 * MIN)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = PKG
            applicationInfo = ApplicationInfo().apply { packageName = PKG; nonLocalizedLabel = "Game" }
            activities = arrayOf(ActivityInfo().apply { packageName = PKG; name = "$PKG.Main" })
        })
        // PKG is passed to refreshApps only after it is installed.
        refreshApps(PKG)
    }

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    private fun <T> bg(work: () -> T): T {
        // Written by the worker thread; join makes that write visible here before it is read.
        var result: T? = null
        thread { result = work() }.join()
        // Unchecked because T may itself be nullable.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Moves the main looper's clock 200 ms ahead, running what falls due, so delayed work and
     * animations progress.
     */
    private fun idle() = ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)

    /**
     * Idles, then checks, until condition holds; fails with "timed out" after 10 seconds, and the
     * sleep lets background loads progress.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun open(): AppInfoActivity {
        // Started from an activity, as the app's lists do
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppInfoActivity.start(host, PKG)
        // The intent start built, carrying the package, is used to launch the screen.
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(AppInfoActivity::class.java, intent).setup().get()
        // Ready once the usage time is filled and the toggle's Lottie composition is loaded, since
        // later checks read the toggle's progress.
        waitFor {
            activity.text(R.id.app_usage_time).isNotEmpty() &&
                    activity.findViewById<LottieAnimationView>(R.id.toggleAnimView).composition != null
        }
        return activity
    }

    private fun AppInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Texts of this view and of every TextView below it, depth first.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun showsTheAppsUsageOfTodayAndOfTheWeek() {
        bg {
            // Today 9:10 to 9:40 (30 min) and 14:00 to 14:15 (15 min).
            dao.insert(AppEvent(null, PKG, day.first + 9 * HOUR + 10 * MIN, day.first + 9 * HOUR + 40 * MIN))
            dao.insert(AppEvent(null, PKG, day.first + 14 * HOUR, day.first + 14 * HOUR + 15 * MIN))
            // One hour on each of the two other days.
            otherSlots.forEach { dao.insert(AppEvent(null, PKG, week.first + it * DAY + 10 * HOUR, week.first + it * DAY + 11 * HOUR)) }
            dao.insert(AppEvent(null, "com.other", day.first + 9 * HOUR, day.first + 10 * HOUR))
            // Ends 13 hours before the week starts, outside every slot.
            dao.insert(AppEvent(null, PKG, week.first - 14 * HOUR, week.first - 13 * HOUR))
        }
        val a = open()
        // Waits until the app icon replaces the placeholder GradientDrawable.
        waitFor { a.findViewById<ImageView>(R.id.app_icon).drawable !is GradientDrawable }
        assertEquals("Game", a.text(R.id.app_name))
        assertEquals(PKG, a.text(R.id.app_package))
        // 30 + 15 minutes today; com.other's hour is not counted.
        assertEquals("45m", a.text(R.id.app_usage_time))

        val dayChart = a.findViewById<BarChart>(R.id.barchart_dayusage)
        val hourly = dayChart.data.dataSets.single().values.map { it.yVals.sum() }
        // Hourly bars in minutes: 30 at hour 9, 15 at hour 14.
        assertEquals(List(24) { mapOf(9 to 30f, 14 to 15f)[it] ?: 0f }, hourly)
        assertEquals(listOf("0AM", "", "4", "12PM", "20"),
                listOf(0f, 1f, 4f, 12f, 20f).map { dayChart.xAxis.getFormattedLabel(it) })
        assertEquals("30m", dayChart.axisRight.getFormattedLabel(30.6f))

        val weekChart = a.findViewById<BarChart>(R.id.barchart_weekusage)
        val daily = weekChart.data.dataSets.single().values.map { it.yVals.sum() }
        // Daily bars in hours: today's 45 min is 0.75, each other seeded day 1.
        assertEquals(List(7) { if (it == todaySlot) 0.75f else if (it in otherSlots) 1f else 0f }, daily)
        assertEquals(listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"),
                (0 until 7).map { weekChart.xAxis.getFormattedLabel(it.toFloat()) })
        // 2.5 hours is labelled 2h; below, 165 / 7 = 23.57 minutes is shown as 23m.
        assertEquals("2h", weekChart.axisRight.getFormattedLabel(2.5f))
        // (45 + 60 + 60) minutes over the week's 7 days
        assertEquals("23m", a.text(R.id.app_usage_daily_average))
    }

    @Test
    fun closesWithoutThePackageExtra() {
        val controller = Robolectric.buildActivity(AppInfoActivity::class.java, Intent(app, AppInfoActivity::class.java))
        // Without the package extra the activity is already finishing after create.
        assertTrue(controller.create().get().isFinishing)
    }

    @Test
    fun reminderToggleWithOverlayPermissionTurnsTheReminderOnAndOff() {
        // Overlay permission granted, so the toggle acts at once.
        ShadowSettings.setCanDrawOverlays(true)
        val a = open()
        val toggle = a.findViewById<LottieAnimationView>(R.id.toggleAnimView)
        val target = a.findViewById<TextView>(R.id.app_target_time)
        assertEquals("5m", target.text.toString())
        // The target text is dimmed to 0.3 while the reminder is off.
        assertEquals(0.3f, target.alpha)

        toggle.performClick()
        idle()
        // Turning on stores PKG as an overuse app with its 5-minute interval; the animation stops
        // near 0.7 and the text returns to full alpha.
        assertEquals(listOf(PKG to 5 * MIN), AppSettings.getOveruseApps().filter { it.first == PKG })
        assertEquals(0.7f, toggle.progress, 0.02f)
        assertEquals(1f, target.alpha)

        toggle.performClick()
        idle()
        assertFalse(AppSettings.isAppOveruse(PKG))
        assertEquals(0f, toggle.progress, 0.02f)
        assertEquals(0.3f, target.alpha)
    }

    @Test
    fun reminderToggleWithoutOverlayPermissionAsksAndARefusalShowsAToast() {
        // Without overlay permission the toggle asks first.
        ShadowSettings.setCanDrawOverlays(false)
        val a = open()
        a.findViewById<View>(R.id.toggleAnimView).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.view.texts().containsAll(listOf(a.getString(R.string.permission_overlay_title), a.getString(R.string.permission_overlay_msg))))

        // Refusing closes the dialog, shows a toast and leaves the reminder off.
        dialog.getActionButton(WhichButton.NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(a.getString(R.string.missing_permission), ShadowToast.getTextOfLatestToast())
        assertFalse(AppSettings.isAppOveruse(PKG))
    }

    @Test
    fun targetPickerListsTheDurationsChecksTheCurrentOneAndSavesAPick() {
        val a = open()
        a.findViewById<View>(R.id.app_target_time).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val list = dialog.getRecyclerView()
        // 19 durations on offer, the first three being 2m, 5m and 10m.
        assertEquals(19, (list.adapter as TargetDateAdapter).itemCount)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("2m", "5m", "10m"), rows.take(3).map { it.findViewById<TextView>(R.id.targetItemText).text.toString() })
        // Only the current interval, 5m from setUp, shows its check icon.
        assertEquals(listOf("5m"), rows.filter { it.findViewById<View>(R.id.checkIcon).visibility == View.VISIBLE }
                .map { it.findViewById<TextView>(R.id.targetItemText).text.toString() })

        // Row 2 is 10m; picking it saves 10 minutes, closes the dialog and updates the text.
        rows[2].performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(10 * MIN, AppSettings.getAppInterval(PKG))
        assertEquals("10m", a.text(R.id.app_target_time))
    }

    @Test
    fun linksOpenTheAppDetailsAndTheStorePage() {
        val a = open()
        a.findViewById<View>(R.id.entry_show_app_info).performClick()
        val details = shadowOf(a).nextStartedActivity
        // The system app-details screen for PKG.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals(Uri.parse("package:$PKG"), details.data)

        a.findViewById<View>(R.id.entry_view_on_google_play).performClick()
        val store = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store page as a view intent for the package id.
        assertEquals("https://play.google.com/store/apps/details?id=$PKG", store.dataString)
    }

    @Test
    fun averageIsTheIntegerMeanOverAllSlots() {
        val vm = AppInfoViewModel()
        fun slot(vararg times: Long) = Triple(0L to 0L, "", times.map { AppUsageTime(PKG, it) })
        // (10 + 5 + 7) / 7 = 22 / 7 = 3 by Long division; empty slots still count in the divisor.
        assertEquals(3L, vm.averageUsage(listOf(slot(10, 5), slot(), slot(7), slot(), slot(), slot(), slot())))
        // No slots means a Long division by zero.
        assertThrows(ArithmeticException::class.java) { vm.averageUsage(emptyList()) }
    }

    @Test
    fun slotsAreContiguousAndCountAnEventInTheSlotWhereItBegins() {
        val vm = AppInfoViewModel().apply { packageName = PKG }
        val (hours, days) = bg {
            // Begins 1 ms before hour 1 and lasts 2 min + 1 ms, all counted in hour 0.
            dao.insert(AppEvent(null, PKG, day.first + HOUR - 1, day.first + HOUR + 2 * MIN))
            // Begins exactly at hour 1.
            dao.insert(AppEvent(null, PKG, day.first + HOUR, day.first + HOUR + MIN))
            // Both slot builders query on this background thread.
            vm.buildHourlySlots(dao, day.first) to vm.buildDailySlots(dao, week.first)
        }
        assertEquals(List(24) { day.first + it * HOUR to day.first + (it + 1) * HOUR - 1 }, hours.map { it.first })
        assertEquals(List(24) { "${it}h" }, hours.map { it.second })
        assertEquals(listOf(AppUsageTime(PKG, 2 * MIN + 1)), hours[0].third)
        assertEquals(listOf(AppUsageTime(PKG, MIN)), hours[1].third)

        assertEquals(List(7) { week.first + it * DAY to week.first + (it + 1) * DAY - 1 }, days.map { it.first })
        assertEquals(DateUtils.formatDay(week.first), days[0].second)
        // Today's slot sums both events, 3 min + 1 ms; every other day is empty.
        assertEquals(List(7) { if (it == todaySlot) listOf(AppUsageTime(PKG, 3 * MIN + 1)) else emptyList() }, days.map { it.third })
    }
}
