/*
 * Robolectric tests of the permission flow that MainActivity starts with. The flow is a
 * usage-access dialog, then the settings screen and guide it opens, then the battery-exemption
 * request that follows a grant; the guide's timed close is tested too. Each test first sets the
 * app-ops mode for usage stats, then builds the activity, presses dialog buttons and checks what
 * Robolectric's shadows record: started intents, toasts and dialogs. Work that finishes on
 * background threads is awaited by waitFor, which alternates idling the main looper with short
 * sleeps.
 */
package app.usage.permission

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.pemission.UsagePermissionGuideActivity
import app.usage.tracker.screen.time.ui.MainActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.airbnb.lottie.LottieAnimationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the main looper's due tasks on the test thread; called after each action so posted work
     * takes effect before the checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the RxJava background schedulers and the main looper run until [what] gives a value. */
    private fun <T> waitFor(what: () -> T?): T {
        // 200 rounds of a 25 ms sleep give background work at least 5 s before the wait fails.
        repeat(200) {
            idle()
            // repeat is inline, so this returns from waitFor itself with the first non-null value.
            what()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    private fun setUsageAccess(mode: Int) {
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Set for this process's uid and package, the entry that a check of the app's own usage
        // access reads.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shownDialog(): MaterialDialog {
        idle()
        // The cast fails the test when no dialog, or a dialog of another kind, was shown last.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    private fun startMain(): MainActivity {
        // setup() runs create, start, postCreate, resume and visible in that order; the idle then
        // runs whatever those steps posted.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    @Test
    fun confirmOpensUsageSettingsAndGuideThenAsksForBatteryExemption() {
        setUsageAccess(AppOpsManager.MODE_IGNORED)
        val activity = startMain()
        val usageDialog = shownDialog()
        assertTrue(texts(usageDialog.view).contains(app.getString(R.string.dialog_confirm_grant_usage_stats_permission_message)))

        usageDialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertFalse(usageDialog.isShowing)
        // Robolectric hands out the started activities latest first.
        assertEquals(UsagePermissionGuideActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // The flow waits for the grant, then reopens the dashboard and asks about the battery.
        Thread.sleep(300)
        idle()
        // peek leaves the queue as it is. Nothing started within 300 ms while access stays denied
        // shows the flow is still waiting.
        assertNull(shadowOf(app).peekNextStartedActivity())
        setUsageAccess(AppOpsManager.MODE_ALLOWED)
        // The dashboard reopens only after the grant is seen, so it is polled for rather than read
        // once.
        val reopened = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, reopened.component!!.className)
        val batteryDialog = shownDialog()
        assertTrue(texts(batteryDialog.view).contains(app.getString(R.string.dialog_confirm_battery_optimization_message)))

        batteryDialog.getActionButton(WhichButton.POSITIVE).performClick()
        val request = waitFor {
            // Drains the activity's started-for-result queue, dropping requests with other codes.
            // An empty queue ends the sequence with null, so waitFor tries again.
            generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.requestCode == 1 }
        }
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.action)
        assertEquals("package:" + app.packageName, request.intent.dataString)
        assertEquals(1, request.requestCode)
    }

    @Test
    fun cancelShowsRefusalAndNothingElse() {
        setUsageAccess(AppOpsManager.MODE_IGNORED)
        startMain()
        shownDialog().getActionButton(WhichButton.NEGATIVE).performClick()
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.error_permission_denied)))
        assertNull(shadowOf(app).peekNextStartedActivity())
        // Only the usage dialog was ever shown: refusing it leads to no battery dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun noDialogWhenAccessGrantedOrAppExempt() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED)
        val activity = startMain()
        assertNull(ShadowDialog.getLatestDialog())

        val pm = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        shadowOf(pm).setIgnoringBatteryOptimizations(app.packageName, true)
        // With the app marked exempt in the shadow PowerManager, asking directly must still show
        // no battery dialog.
        MainActivity.requestBatteryWhitelist(activity)
        idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun guideClosesPastHalfOfItsAnimation() {
        // Animation frames then come only as the clock is moved on.
        ShadowChoreographer.setPaused(true)
        // Shown before onResume: Lottie defers a play asked of a view not yet on screen until its visibility
        // changes, which Robolectric's window does not report, so the clip's load time would decide the outcome.
        val guide = Robolectric.buildActivity(UsagePermissionGuideActivity::class.java, Intent())
            .create().start().postCreate(null).visible().resume().get()
        val anim = guide.findViewById<LottieAnimationView>(R.id.toggleAnimView)
        // The composition loads asynchronously, so playback can only be checked once it is set.
        waitFor { anim.composition }
        assertTrue(anim.isAnimating)
        // The clip lasts 2 s and plays at a fifth of its speed: half of it takes 5 s.
        var elapsed = 0L
        // Moves the clock in 250 ms steps until the guide finishes, capped at 8 000 ms (32 steps),
        // so a guide that never closes fails below.
        while (!guide.isFinishing && elapsed < 8000) {
            // While the guide is open, the clip must not have reached its half.
            assertTrue(anim.progress < 0.5f)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            elapsed += 250
        }
        assertTrue(guide.isFinishing)
        // Closing must come between 5 000 and 6 000 ms, within four steps of the half mark.
        assertTrue("$elapsed ms", elapsed in 5000..6000)
        // At this speed 0.05 of progress is 500 ms of clock, so past the half the clip advanced at
        // most 500 ms more.
        assertTrue(anim.progress < 0.55f)
    }
}
