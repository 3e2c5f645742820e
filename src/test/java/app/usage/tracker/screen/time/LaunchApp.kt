package app.usage.tracker.screen.time

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start (not a test: no *Test name, so `mvn test` skips it). Robolectric creates the application
 * class the manifest names; this then asks the package manager for the launcher intent, starts that
 * activity, and prints the texts on screen (and any dialog), saving a PNG of the window.
 *   mvn -q test -Dtest=LaunchApp [-Dusage=granted] [-Dshot=target/screenshots/main.png]
 * -Dusage=granted starts as a user who has already given usage access (the app-ops mode).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        val mode = if (System.getProperty("usage") == "granted") AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("launcher: ${launch.component!!.className}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().visible().get()
        repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(300) }
        val root = activity.window.decorView
        // lay the whole card list out, so every card is bound and printed
        root.findViewById<RecyclerView>(R.id.card_recycler_view)?.let { it.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST)); it.layout(0, 0, 720, it.measuredHeight) }
        println("== screen ==")
        dump(root, 0)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("== dialog =="); dump(it.window!!.decorView, 0) }
        shadowOf(app).nextStartedActivity?.let { println("started: ${it.action ?: it.component?.className}") }
        val out = File(System.getProperty("shot") ?: "target/screenshots/main.png").absoluteFile
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $out")
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) println("  ".repeat(depth) + v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), if (v is TextView) depth else depth + 1)
    }
}
