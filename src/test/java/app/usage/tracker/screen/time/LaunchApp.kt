/*
 * Renders the launcher screen under a chosen usage-access mode and chosen recorded usage, then
 * reports what a user would see. launch() sets the mode and records any events before the activity
 * starts, so the app finds them at its first read. It then draws the window into a PNG, stretches
 * the card list to its content, and prints the visible texts, a showing dialog and an intent the
 * app started. record() fakes installed apps and their sessions, and dump() walks the view tree.
 */
package app.usage.tracker.screen.time

import android.app.Activity
import android.app.Application
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.usage.collector.UsageCollector
import java.util.concurrent.Executors
import android.app.AppOpsManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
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
 *   mvn -q test -Dtest=LaunchApp [-Dusage=granted] [-Devents=com.example.maps:45,com.example.chat:20] [-Dshot=...png]
 * -Dusage=granted starts as a user who has already given usage access (the app-ops mode).
 * -Devents installs each package and records one foreground session of that many minutes for it, ending now, in
 * the system's usage events; the app's collector then stores them, as the tracking service's minute tick does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        // Any value but "granted", or none at all, leaves usage access ignored, as for a new user.
        val mode = if (System.getProperty("usage") == "granted") AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)
        System.getProperty("events")?.takeIf { it.isNotBlank() }?.let { record(app, it) }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("launcher: ${launch.component!!.className}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        // visible() attaches the window, so the decor view is laid out at the configured 360×640
        // dp, which is 720×1280 px at xhdpi's density of 2.
        val activity = Robolectric.buildActivity(cls, launch).setup().visible().get()
        // Three rounds of idling and a 300 ms sleep give background loading about 0.9 s to post
        // its results.
        repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(300) }
        val root = activity.window.decorView
        val out = File(System.getProperty("shot") ?: "target/screenshots/main.png").absoluteFile
        // createBitmap rejects a zero size, so a window that was never laid out still gives a 1×1
        // image.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The absolute path gives even a bare file name a parent folder, created here when
        // missing.
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // then lay the whole card list out below the toolbar, so every card is bound and printed
        root.findViewById<RecyclerView>(R.id.card_recycler_view)?.let {
            // The exact current width and up to 20 000 px of height let the list grow to its
            // content and bind cards that were off screen. The PNG above is already saved at
            // screen size.
            it.measure(View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            it.layout(it.left, it.top, it.right, it.top + it.measuredHeight)
        }
        println("== screen ==")
        dump(root, 0)
        // Only a dialog still showing is printed, read from its own window.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("== dialog =="); dump(it.window!!.decorView, 0) }
        shadowOf(app).nextStartedActivity?.let { println("started: ${it.action ?: it.component?.className}") }
        println("screenshot: $out")
    }

    /**
     * Sessions run back from 1 s before now, each ending 1 s before the previous one begins. With
     * maps:45,chat:20, maps runs from now − 1 s − 45 min to now − 1 s, and chat lasts 20 min,
     * ending 1 s before maps begins.
     */
    private fun record(app: Application, events: String) {
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        var end = System.currentTimeMillis() - 1_000
        // An entry without ':' fails on the missing second part, and a non-numeric minute count
        // fails in toLong.
        for ((pkg, minutes) in events.split(',').map { it.trim().split(':') }) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                // The label is the name's last segment, e.g. "maps" for com.example.maps.
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg.substringAfterLast('.') }
                activities = arrayOf(ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" })
            })
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg"))) // as the system does
            val begin = end - minutes.toLong() * 60_000
            usage.addEvent(pkg, begin, UsageEvents.Event.MOVE_TO_FOREGROUND)
            usage.addEvent(pkg, end, UsageEvents.Event.MOVE_TO_BACKGROUND)
            end = begin - 1_000
        }
        // Delivers the package-added broadcasts queued on the main looper before collecting.
        shadowOf(Looper.getMainLooper()).idle()
        // Room refuses the main thread
        Executors.newSingleThreadExecutor().submit { UsageCollector.collectUsage() }.get()
    }

    private fun dump(v: View, depth: Int) {
        // GONE or INVISIBLE views are skipped together with their whole subtree.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) println("  ".repeat(depth) + v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), if (v is TextView) depth else depth + 1)
    }
}
