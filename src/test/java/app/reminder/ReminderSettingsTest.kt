package app.reminder

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.usage.settings.AppSettings
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.ui.MoreSettingsActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
    private val app get() = RuntimeEnvironment.getApplication()
    private val min = 60_000L
    private lateinit var list: RecyclerView

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun installApp(pkg: String, label: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        activities = arrayOf(ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" })
    })

    private fun layOut(view: RecyclerView): List<View> {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 8000)
        return (0 until view.childCount).map { view.getChildAt(it) }
    }

    private fun rows() = layOut(list)

    private fun row(title: String) = rows().single { it.findViewById<TextView>(R.id.title)?.text == title }

    private fun time(row: View) = row.findViewById<TextView>(R.id.remind_time).text.toString()

    private fun toggle(row: View) = row.findViewById<View>(R.id.toggle_btn)

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /** Opens the row's interval picker and picks the choice shown as label. */
    private fun pick(row: View, label: String) {
        row.findViewById<View>(R.id.remove_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        layOut(dialog().getRecyclerView()).single { it.findViewById<TextView>(R.id.targetItemText).text == label }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog().isShowing)
    }

    @Before
    fun setUp() {
        installApp("com.a", "Alpha")
        installApp("com.b", "Beta")
        installApp("com.c", "Gamma")
        AppRepository.queryApps()
        AppSettings.saveOveruseApps(listOf("com.c" to 10 * min))
        AppSettings.setAppInterval("com.a", 5 * min)
        AppSettings.setDeviceOverUseWarn(false)
        AppSettings.putLong("DeviceTimeTarget", 60 * min)
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        MoreSettingsActivity.start(launcher)
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(MoreSettingsActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(MoreSettingsActivity::class.java, intent).setup().get()
        list = activity.findViewById(R.id.setting_listview)
        until { list.adapter!!.itemCount > 3 }
    }

    @Test
    fun deviceRowFirstThenLimitedAppsThenEveryOtherAppOnceAndPickersSave() {
        val rows = rows()
        val titles = rows.map { it.findViewById<TextView>(R.id.title)?.text?.toString() }
        assertEquals(null, titles[0]) // the device row has no title
        assertEquals("Gamma", titles[1])
        assertEquals(listOf("Alpha", "Beta", "Gamma"), titles.filter { it in setOf("Alpha", "Beta", "Gamma") }.sortedBy { it })
        assertEquals(titles.size, titles.toSet().size)
        assertEquals("Limit: 1h 0m", time(rows[0]))
        assertEquals("Limit: 10m", time(rows[1]))
        assertEquals("Limit: 5m", time(row("Alpha")))

        pick(rows[0], "2h 0m")
        assertEquals(120 * min, AppSettings.getDeviceTimeTarget())
        assertEquals("Limit: 2h 0m", time(rows[0]))
        pick(row("Alpha"), "15m")
        assertEquals(15 * min, AppSettings.getAppInterval("com.a"))
        assertEquals("Limit: 15m", time(row("Alpha")))
    }

    @Test
    fun togglesSwitchTheDeviceWarningAndAppLimitsOnlyWithTheOverlayPermission() {
        val device = toggle(rows()[0])
        assertFalse(device.visibility == View.VISIBLE)
        device.performClick()
        assertTrue(AppSettings.isDeviceOverUseWarn() && device.visibility == View.VISIBLE)
        device.performClick()
        assertFalse(AppSettings.isDeviceOverUseWarn() || device.visibility == View.VISIBLE)

        // A limited app shows its toggle on; turning it off removes the limit.
        val gamma = toggle(row("Gamma"))
        assertEquals(View.VISIBLE, gamma.visibility)
        gamma.performClick()
        assertFalse(AppSettings.isAppOveruse("com.c") || gamma.visibility == View.VISIBLE)

        ShadowSettings.setCanDrawOverlays(true)
        val alpha = toggle(row("Alpha"))
        alpha.performClick()
        assertTrue(AppSettings.isAppOveruse("com.a") && alpha.visibility == View.VISIBLE)
        assertEquals(listOf("com.a" to 5 * min), AppSettings.getOveruseApps())

        // Without the permission the app asks first; declining leaves the app unlimited.
        ShadowSettings.setCanDrawOverlays(false)
        val beta = toggle(row("Beta"))
        beta.performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog().getActionButton(WhichButton.NEGATIVE).performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.permission_rejected), ShadowToast.getTextOfLatestToast())
        assertFalse(AppSettings.isAppOveruse("com.b") || beta.visibility == View.VISIBLE)
    }
}
