/*
 * Checks the start-up path: the application Robolectric builds is OneApplication, the launcher
 * intent names MainActivity, and the card list fills once the activity has started.
 */
package app.usage.tracker.screen.time

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartsAndLauncherShowsCardList() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is OneApplication)
        // The !! fails the test if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.card_recycler_view)!!
        // the loader reads usage on an IO thread and hands the cards to the main thread
        val end = System.currentTimeMillis() + 10_000
        // Stops at the first item or after 10 s; the assertion below tells which.
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep lets the loader's thread run between idles.
            Thread.sleep(20)
        }
        assertTrue(list.adapter!!.itemCount > 0)
    }
}
