/*
 * Robolectric tests of the floating reminder circle: when it appears for an app over its limit,
 * the time it shows, dragging with a snap to the nearer screen edge, and the tap that turns
 * reminders off for an app. setUp gives each test a new FloatingCircleWindow and sets it as
 * UsageMonitor.reminderWindow, with the current app cleared, so a poll through CurrentAppFetcher
 * can show or remove it. What the window manager holds is read from its Robolectric shadow, and
 * main-looper idling lets posted window work run before each check.
 */
package app.floating

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.floating.window.FloatingCircleWindow
import app.floating.window.UpdateTimeLambda
import app.usage.monitor.CurrentAppFetcher
import app.usage.monitor.UsageMonitor
import app.usage.settings.AppSettings
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.model.AppDatabase
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FloatingReminderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pkg = "com.example.video"
    private lateinit var window: FloatingCircleWindow

    @Before
    fun setUp() {
        AppDatabase.setInstance(null)
        // Each test starts with no front app recorded.
        UsageMonitor.currentApp = ""
        window = FloatingCircleWindow(app)
        // As UsageService.onCreate does.
        UsageMonitor.reminderWindow = window
    }

    /**
     * Views currently added to the window's WindowManager, as its shadow records them.
     */
    private fun shown(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(window.windowManager).views

    /**
     * Runs the main looper's pending tasks, such as posted show, hide or move work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs off the main thread, as the app's database work does. */
    private fun inBackground(work: () -> Unit) = Thread(work).apply { start(); join() }

    /** The system reports pkg as resumed; the monitor's poll picks it up. */
    private fun bringToFront(p: String) {
        val usm = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // A resume event dated one second before now.
        shadowOf(usm).addEvent(p, System.currentTimeMillis() - 1000, UsageEvents.Event.ACTIVITY_RESUMED)
        // The fetcher polls on a background thread; idle then runs whatever it posted to the main
        // thread.
        inBackground { CurrentAppFetcher.apply(0L) }
        idle()
    }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        // Down time and event time are both now, with one pointer at x, y.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    @Test
    fun circleShowsTimeOfAppOverItsLimitAndHidesForOtherApps() {
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // A 30-minute limit and interval, warnings allowed, and a saved position of (0, 120).
        AppSettings.setOveruseApp(pkg, 30 * 60_000L)
        AppSettings.setAppInterval(pkg, 30 * 60_000L)
        AppSettings.setAppWarnAllowed(pkg, true)
        AppSettings.setFloatWinPosition(Pair(0, 120))
        // Today at 00:01, so the 65-minute session lies inside today.
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 1) }.timeInMillis
        // 65 minutes used, over the 30-minute limit, so the circle is expected to show 1h and 5m.
        inBackground { AppDatabase.getInstance(app)!!.getEventDao().insert(AppEvent(null, pkg, start, start + 65 * 60_000L)) }

        bringToFront(pkg)

        assertTrue(window.isShowing)
        assertEquals(listOf(window.rootView), shown())
        assertEquals("1h", window.rootView.findViewById<TextView>(R.id.floating_text_0)!!.text.toString())
        assertEquals("5m", window.rootView.findViewById<TextView>(R.id.floating_text_1)!!.text.toString())
        // The saved position is applied to the window's layout params.
        assertEquals(Pair(0, 120), Pair(window.layoutParams.x, window.layoutParams.y))

        // An app without a limit, or one under its limit, comes to the front: the circle goes.
        bringToFront("com.example.notes")
        assertFalse(window.isShowing)
        assertTrue(shown().isEmpty())
        bringToFront(pkg)
        assertTrue(window.isShowing)
        // com.example.reader has a limit but no recorded usage.
        AppSettings.setOveruseApp("com.example.reader", 30 * 60_000L)
        AppSettings.setAppInterval("com.example.reader", 30 * 60_000L)
        bringToFront("com.example.reader")
        assertTrue(shown().isEmpty())
    }

    @Test
    fun dragSnapsToNearerEdgeAndKeepsPosition() {
        // Robolectric's default screen: 320 px wide at density 1, so the circle is 50 px.
        window.showReminder(pkg, 60_000L)
        idle()
        val circle = window.circleLayout
        // The drag starts at the circle's current position.
        val (x0, y0) = Pair(window.layoutParams.x.toFloat(), window.layoutParams.y.toFloat())

        // Left of the middle (159 < 160): snaps to x = 0; the release is no tap.
        touch(circle, MotionEvent.ACTION_DOWN, x0, y0)
        touch(circle, MotionEvent.ACTION_MOVE, 159f, 200f)
        // While moving, x follows the pointer; the snap happens on release.
        assertEquals(159, window.layoutParams.x)
        touch(circle, MotionEvent.ACTION_UP, 159f, 200f)
        idle()
        assertEquals(Pair(0, 200), Pair(window.layoutParams.x, window.layoutParams.y))
        assertEquals(listOf(window.rootView), shown())
        // The snapped position is saved under floatWinX and floatWinY; -1 would mean nothing was
        // stored.
        assertEquals(0, AppSettings.getInt("floatWinX", -1))
        assertEquals(200, AppSettings.getInt("floatWinY", -1))

        // Exactly the middle: snaps right, to the width minus the circle.
        touch(circle, MotionEvent.ACTION_DOWN, 0f, 200f)
        touch(circle, MotionEvent.ACTION_MOVE, 160f, 100f)
        touch(circle, MotionEvent.ACTION_UP, 160f, 100f)
        idle()
        // 320 - 50 = 270.
        assertEquals(Pair(270, 100), Pair(window.layoutParams.x, window.layoutParams.y))

        // The next showing uses the saved position.
        window.onHide()
        val next = FloatingCircleWindow(app)
        next.showReminder(pkg, 60_000L)
        idle()
        assertEquals(Pair(270, 100), Pair(next.layoutParams.x, next.layoutParams.y))
        next.onHide()
    }

    @Test
    fun tapOffersCloseAndItsTapTurnsRemindersOff() {
        AppSettings.setAppWarnAllowed(pkg, true)
        window.showReminder(pkg, 60_000L)
        idle()
        // A tap adds a second view, the close prompt, beside the circle.
        window.circleLayout.performClick()
        val prompt = shown().single { it !== window.rootView }
        val closeText = prompt.findViewById<TextView>(R.id.floating_text_close)!!
        assertEquals(app.getString(R.string.floating_close_reminder), closeText.text.toString())

        // Tapping the prompt turns warnings off for pkg, removes both views and shows a toast.
        prompt.findViewById<View>(R.id.circle_layout)!!.performClick()
        idle()
        assertFalse(AppSettings.isAppWarnAllowed(pkg))
        assertTrue(shown().isEmpty())
        assertEquals(app.getString(R.string.no_longer_remind), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun timeTextUsesTheTwoLargestUnits() {
        // Shown with 0 ms only so the text views exist.
        window.showReminder(pkg, 0L)
        idle()
        val cases = mapOf(
            3_600_000L to ("1h" to ""), 3_900_000L to ("1h" to "5m"), 3_901_000L to ("1h" to "5m"),
            300_000L to ("5m" to ""), 305_000L to ("5m" to "5s"), 42_000L to ("42s" to ""), 0L to ("0s" to "")
        )
        // Each case renders ms; e.g. 3_901_000 ms is 1 h 5 m 1 s and shows only 1h and 5m, while
        // 3_600_000 leaves the second text empty.
        for ((ms, texts) in cases) {
            UpdateTimeLambda(window, ms).invoke(0)
            assertEquals("$ms", texts, window.text0.text.toString() to window.text1.text.toString())
        }
    }
}
