/*
 * Robolectric tests of the reminder settings screen, which lists a device row first and then one
 * row per app, each with a limit and an on/off toggle. setUp installs three apps, stores one app
 * limit and the device target, opens MoreSettingsActivity through a plain launcher activity, and
 * waits until the list holds more than three rows. The helpers look up rows by title, read the
 * limit text and the toggle, and work the MaterialDialog interval picker through whichever dialog
 * was shown last. Every check reads rows again through a new layout pass, so it sees the latest
 * binding rather than views captured earlier.
 */
package app.reminder

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.usage.settings.AppSettings
import app.screen.installApp
import app.screen.refreshApps
import app.screen.laidOut
import app.screen.until
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.ui.MoreSettingsActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReminderSettingsTest {
    /**
     * A getter, so it always returns the application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One minute in milliseconds; every limit below is a multiple of it, for example 10 * min =
     * 600000.
     */
    private val min = 60_000L
    /**
     * Assigned at the end of setUp; every row helper reads from it.
     */
    private lateinit var list: RecyclerView


    /**
     * Runs a fresh measure and layout on each call, so texts and toggle states reflect the
     * adapter's current data.
     */
    private fun rows() = laidOut(list)

    /**
     * Null when the row has no view with the title id; the device row is told apart this way.
     */
    private fun title(row: View) = row.findViewById<TextView>(R.id.title)?.text?.toString()

    /**
     * single throws when no row, or more than one row, has this title, so every lookup also checks
     * that the title is unique.
     */
    private fun row(title: String) = rows().single { title(it) == title }

    /**
     * Unlike title, this requires the view to exist and throws on a row without one.
     */
    private fun time(row: View) = row.findViewById<TextView>(R.id.remind_time).text.toString()

    private fun toggle(row: View) = row.findViewById<View>(R.id.toggle_btn)

    /**
     * The cast fails if the latest dialog is not a MaterialDialog; the helper always returns the
     * dialog shown most recently.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /** Opens the row's interval picker and picks the choice labelled [label]. */
    private fun pick(row: View, label: String) {
        // In this screen the view with id remove_btn is what opens the interval picker.
        row.findViewById<View>(R.id.remove_btn).performClick()
        // Matches the choice by its exact label; single fails if the label is missing or appears
        // twice.
        laidOut(dialog().getRecyclerView()).single { it.findViewById<TextView>(R.id.targetItemText).text == label }.performClick()
        // Choosing an item must close the picker by itself, with no confirm button.
        assertFalse(dialog().isShowing)
    }

    @Before
    fun setUp() {
        // Three packages with distinct labels, so each row can be found by its title.
        installApp("com.a", "Alpha")
        installApp("com.b", "Beta")
        installApp("com.c", "Gamma")
        // Blocks until AppRepository's cache holds all three packages, before the activity reads
        // the app list.
        refreshApps("com.a", "com.b", "com.c")
        // One app already limited, stored the way the interval picker stores it.
        AppSettings.saveOveruseApps(listOf("com.c" to 10 * min))
        // com.c's interval matches its 10-minute limit entry, so its row shows that limit.
        AppSettings.setAppInterval("com.c", 10 * min)
        // com.a has a 5-minute interval but is not in the limit list; its row shows the interval
        // while its toggle stays off.
        AppSettings.setAppInterval("com.a", 5 * min)
        // The device warning starts off, so the toggle test's first tap must turn it on.
        AppSettings.setDeviceOverUseWarn(false)
        // Stored under the raw key; the device row then shows 60 minutes as "Limit: 1h 0m".
        AppSettings.putLong("DeviceTimeTarget", 60 * min)
        // A plain activity gives start() a context whose launch intent can then be taken back from
        // its shadow.
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        MoreSettingsActivity.start(launcher)
        // Built from the intent that start() recorded, so any extras it added reach the settings
        // activity.
        list = Robolectric.buildActivity(MoreSettingsActivity::class.java, shadowOf(launcher).nextStartedActivity)
                .setup().get().findViewById(R.id.setting_listview)
        // The list fills asynchronously; more than three items means at least the device row plus
        // the three test apps.
        until { list.adapter!!.itemCount > 3 }
    }

    @Test
    fun deviceRowFirstThenTheLimitedAppThenEveryOtherAppOnce() {
        val titles = rows().map { title(it) }
        assertEquals(listOf(null, "Gamma"), titles.take(2)) // the device row has no title
        // Other installed packages may have rows, so only the test apps are kept; after dropping
        // the device row and Gamma, Alpha must come before Beta, and Gamma must not appear a
        // second time.
        assertEquals(listOf("Alpha", "Beta"), titles.drop(2).filter { it == "Alpha" || it == "Beta" || it == "Gamma" })
        // No title may appear twice, which also allows only one row without a title.
        assertEquals(titles.size, titles.toSet().size)
        // The formats differ by size: 60 minutes is shown as "1h 0m", while 10 minutes is shown as
        // "10m", with no hours part.
        assertEquals(listOf("Limit: 1h 0m", "Limit: 10m"), rows().take(2).map { time(it) })

        // A pick on the device row writes the device target: 120 minutes = 7200000 ms.
        pick(rows()[0], "2h 0m")
        assertEquals(120 * min, AppSettings.getDeviceTimeTarget())
        assertEquals("Limit: 2h 0m", time(rows()[0]))
        // Alpha's row is looked up again by title, because positions can change after the previous
        // pick.
        pick(row("Alpha"), "15m")
        assertEquals(15 * min, AppSettings.getAppInterval("com.a"))
        assertEquals("Limit: 15m", time(row("Alpha")))
    }

    /** A user's tap: it reaches the toggle only while the toggle is on screen. */
    private fun tap(toggle: View) {
        // isShown is true only if the view and all its ancestors are visible and attached, so a
        // hidden toggle fails here.
        assertTrue(toggle.isShown)
        toggle.performClick()
    }

    /** Off is drawn dimmed, on at full strength. */
    private fun looksOn(toggle: View) = toggle.alpha == 1f

    @Test
    fun togglesSwitchTheDeviceWarningAndAppLimitsOnlyWithTheOverlayPermission() {
        val device = toggle(rows()[0])
        // Off because setUp turned the device warning off.
        assertFalse(looksOn(device))
        // The device toggle needs no permission; three taps check that it switches both ways and
        // back again.
        tap(device)
        assertTrue(AppSettings.isDeviceOverUseWarn() && looksOn(device))
        tap(device)
        assertFalse(AppSettings.isDeviceOverUseWarn() || looksOn(device))
        tap(device)
        assertTrue(AppSettings.isDeviceOverUseWarn() && looksOn(device))

        // Gamma starts on because com.c is in the limit list.
        val gamma = toggle(row("Gamma"))
        // Turning a limit off works even without the overlay permission.
        tap(gamma)
        assertFalse(AppSettings.isAppOveruse("com.c") || looksOn(gamma))
        // With the permission granted, turning Gamma back on takes effect at once.
        ShadowSettings.setCanDrawOverlays(true)
        tap(gamma)
        assertTrue(AppSettings.isAppOveruse("com.c") && looksOn(gamma))
        val alpha = toggle(row("Alpha"))
        tap(alpha)
        // Alpha is added with its stored 5-minute interval next to com.c's 10 minutes; comparing
        // as sets ignores the order.
        assertEquals(setOf("com.c" to 10 * min, "com.a" to 5 * min), AppSettings.getOveruseApps().toSet())
        assertTrue(looksOn(alpha))

        // Without the permission the app asks first; declining leaves the app unlimited.
        ShadowSettings.setCanDrawOverlays(false)
        val beta = toggle(row("Beta"))
        tap(beta)
        // The permission prompt appears asynchronously, so the test polls until a dialog is
        // showing.
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The negative button declines the prompt.
        dialog().getActionButton(WhichButton.NEGATIVE).performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.permission_rejected), ShadowToast.getTextOfLatestToast())
        assertFalse(AppSettings.isAppOveruse("com.b") || looksOn(beta))
        // The row stays on screen after the decline; only the limit and the toggle stay off.
        assertTrue(beta.isShown)
    }
}
