/*
 * Robolectric tests of background tracking, covering several areas. They check the foreground
 * UsageService and its notification, boot scheduling through a job, and UsageMonitor's polling and
 * minute tick, which copy events from the shadowed UsageStatsManager into AppDatabase. They also
 * cover UsageCollector's read window, the overuse notifications, AppRepository's refresh on
 * package changes, and how AppSettings stores and reloads its data. Rx computation and new-thread
 * schedulers are redirected to two TestSchedulers, so timers fire only when a test advances them,
 * and all database calls go through one worker thread. setUp binds AppSettings to each test's new
 * application, and tearDown cancels the monitor's subscriptions, resets the Rx hooks and closes
 * the database, so no schedule or connection carries over into the next test.
 */
package app.usage

import android.app.Notification
import android.app.job.JobScheduler
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageEvents.Event.ACTIVITY_PAUSED as PAUSED
import android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED as RESUMED
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.*
import android.net.Uri
import android.os.Looper
import app.usage.collector.UsageCollector
import app.usage.monitor.UsageMonitor
import app.usage.settings.AppSettings
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.model.AppDatabase
import app.usage.tracker.screen.time.notification.UsageNotifier
import app.usage.tracker.screen.time.service.*
import app.usage.util.DateUtils
import app.usage.util.formatDate
import common.util.ext.formatDuration
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import net.grandcentrix.tray.AppPreferences
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    // A getter, so it always returns the application of the current test.
    private val app get() = RuntimeEnvironment.getApplication()
    // Fetched anew on each use, so it follows setInstance(null); Room calls must go through off().
    private val dao get() = AppDatabase.getInstance(app)!!.getEventDao()
    // Events added to this shadow are what the app's own UsageStatsManager queries return.
    private val usage get() = shadowOf(app.getSystemService(UsageStatsManager::class.java))
    // type is a UsageEvents.Event constant such as RESUMED or PAUSED.
    private fun feed(pkg: String, time: Long, type: Int) = usage.addEvent(pkg, time, type)
    // Database work is serialized on this one thread.
    private val worker = Executors.newSingleThreadExecutor()
    // The app's timers (computation) and its polling thread (newThread), moved by hand.
    private val clock = TestScheduler()
    // Receives the new-thread work used for polling; triggerActions runs whatever is queued on it.
    private val poller = TestScheduler()
    // Read once when the test instance is built; events are placed relative to it.
    private val now = System.currentTimeMillis()
    // A pair whose first value is used as the start of today.
    private val today = DateUtils.dayRange(Calendar.getInstance(), Date())

    // Room refuses the main thread, so database work runs where the app runs it: off it.
    private fun <T> off(block: () -> T): T = worker.submit(Callable(block)).get(10, TimeUnit.SECONDS)

    // Unlike the shared until in app.screen, this gives up after five seconds and then fails
    // through assertTrue instead of throwing "timed out".
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) }
        assertTrue(condition())
    }

    // Returns every stored event for pkg over the whole time range as (begin, end) pairs, in the
    // order the DAO returns them.
    private fun rows(pkg: String) = off { dao.getEventsForTypes(0, Long.MAX_VALUE, pkg).map { it.begin to it.end } }

    // Makes pkg resolve as a home-screen app for ACTION_MAIN with CATEGORY_HOME; the tests show
    // such an app being left out of stored rows and app lists.
    private fun addLauncher(pkg: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Home" } })

    // Registers a package with one activity and a label, like the helper shared by the screen
    // tests.
    private fun installApp(pkg: String, label: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        activities = arrayOf(ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" })
    })

    @Before
    fun setUp() {
        // Clears the database singleton, so it reopens for this test's application.
        AppDatabase.setInstance(null)
        // Each test has a new application: bind the settings object to it, as a fresh process would.
        val settings = AppSettings::class.java.getDeclaredField("pref\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        // Forces the lazy to initialize, so its cached value field holds something to overwrite.
        settings.value
        // Swaps the cached preferences for a new AppPreferences on the current application, so
        // settings are read from and written to this test's storage.
        settings.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(settings, AppPreferences(app))
        // From here on, every computation and new-thread scheduler the app asks for is a test
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setNewThreadSchedulerHandler { poller }
    }

    @After
    fun tearDown() {
        // Cancelled before the Rx hooks are reset, so no tick scheduled in this test survives into
        // the next one.
        UsageMonitor.cancelSubscriptions()
        RxJavaPlugins.reset()
        // Closed on the worker, after any pending database work.
        off { AppDatabase.getInstance(app)!!.close() }
        AppDatabase.setInstance(null)
    }

    @Test
    fun serviceRunsInForegroundWithTodaysTotalAndFollowsTheScreen() {
        // A 90-minute com.a session today; the notification title shows its formatted total.
        off { dao.insert(AppEvent(null, "com.a", today.first, today.first + 90 * 60_000L)) }
        // A zero-length screen-on marker 30 minutes into today, which the notification text shows
        // as "00:30".
        off { dao.insert(AppEvent(null, "__screen_on", today.first + 30 * 60_000L, today.first + 30 * 60_000L)) }
        // A resume five seconds ago, with no pause after it, makes com.a the foreground app for
        // the poll.
        feed("com.a", now - 5_000, RESUMED)
        // Only records a start request; Robolectric does not run the service, so the next line
        // builds it from that intent.
        UsageService.startServiceIfNotRunning(app)
        // create and startCommand are called by hand, in the order the system would call them.
        val service = Robolectric.buildService(UsageService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        // The foreground notification may be posted asynchronously, so the test polls for it.
        until { shadowOf(service).lastForegroundNotification != null }
        assertEquals(app.getString(R.string.notification_content_title, (90 * 60_000L).formatDuration()),
            shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The last screen-on shows as a time of day.
        assertEquals("Last screen on: 00:30", shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // One second later the poll has found the foreground app.
        off { clock.advanceTimeBy(1, TimeUnit.SECONDS); poller.triggerActions() }
        // Set by the poll that ran after the one-second advance.
        assertEquals("com.a", UsageMonitor.currentApp)

        // The screen-off broadcast is delivered when the main looper idles.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        // Running the due computation actions lets the screen-off handling stop the tick, which
        // leaves tickSubscription null.
        off { clock.triggerActions() }
        assertNull(UsageMonitor.tickSubscription)

        // A one-minute limit on com.a, with its warning turned off, so the restarted tick has
        // something to re-enable.
        AppSettings.saveOveruseApps(listOf("com.a" to 60_000L))
        AppSettings.setAppWarnAllowed("com.a", false)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        off { clock.triggerActions() }
        // Screen-on restarts the tick.
        assertNotNull(UsageMonitor.tickSubscription)
        // At 1900 ms after screen-on the warning is still off; 100 ms later, at 2000 ms, it is
        // allowed again.
        off { clock.advanceTimeBy(1900, TimeUnit.MILLISECONDS) }
        assertFalse(AppSettings.isAppWarnAllowed("com.a"))
        off { clock.advanceTimeBy(100, TimeUnit.MILLISECONDS) }
        assertTrue(AppSettings.isAppWarnAllowed("com.a"))
    }

    @Test
    fun bootStartsTheServiceThroughTheJobService() {
        // The broadcast is handled once the main looper idles; it should schedule a job, not start
        // the service directly.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // single() requires exactly one pending job.
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(MyIntentService::class.java.name, job.service.className)
        // The job runs the way the system would run it: onHandleWork on a worker thread.
        val jobService = Robolectric.buildService(MyIntentService::class.java).create().get()
        // onHandleWork is not public, so it is called through reflection.
        val onHandleWork = MyIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        // Run on the worker, matching the system's use of a background thread.
        off { onHandleWork.invoke(jobService, Intent()) }
        val started = shadowOf(app).nextStartedService
        // Component and action are compared as one pair, so a failure shows both.
        assertEquals(UsageService::class.java.name to "service_action_launche", started.component!!.className to started.action)
    }

    @Test
    fun minuteTickStoresForegroundIntervalsAndScreenMarkers() {
        // com.home is a launcher app, and the tracker should never store it.
        addLauncher("com.home")
        // t is one hour ago; the events below are placed at offsets in milliseconds from it.
        val t = now - 60 * 60_000L
        // com.a is foreground from t to t + 60 s; home comes up at 61 s, and com.b at 120 s with
        // no pause after it.
        feed("com.a", t, RESUMED)
        feed("com.a", t + 60_000, PAUSED)
        feed("com.home", t + 61_000, RESUMED)
        feed("com.b", t + 120_000, RESUMED)
        // Screen events: interactive at 100 s, non-interactive at 200 s, interactive again at 300
        // s.
        feed("android", t + 100_000, Event.SCREEN_INTERACTIVE)
        feed("android", t + 200_000, Event.SCREEN_NON_INTERACTIVE)
        feed("android", t + 300_000, Event.SCREEN_INTERACTIVE)
        // com.c resumes at 400 s and is still foreground when collection runs.
        feed("com.c", t + 400_000, RESUMED)

        // TestScheduler runs due actions on the thread that advances it, so the first minute tick,
        // and its database writes, run on the worker.
        off { UsageMonitor.startTracking(); clock.advanceTimeBy(60, TimeUnit.SECONDS) }

        // The resume and pause pair becomes exactly one closed interval.
        assertEquals(listOf(t to t + 60_000), rows("com.a"))
        // The launcher app leaves no rows.
        assertEquals(emptyList<Any>(), rows("com.home"))
        // Open intervals: only the last one overall is closed at the time of collection.
        assertEquals(listOf(t + 120_000 to 0L), rows("com.b"))
        // com.c's interval is closed at collection time, which is at or after now.
        assertTrue(rows("com.c").single().let { it.first == t + 400_000 && it.second >= now })
        // Each screen marker is stored as a one-second interval; only the interactive event at 300
        // s gives a row, not the one at 100 s.
        assertEquals(listOf(t + 300_000 to t + 301_000), rows("__screen_on"))
        assertEquals(listOf(t + 200_000 to t + 201_000), rows("__screen_off"))
    }

    @Test
    fun collectorReadsFromTenMinutesBeforeTheLastStoredEvent() {
        // The last stored event begins two hours ago; the read window starts 10 minutes before it,
        // at last - 600000.
        val last = now - 2 * 60 * 60_000L
        // This stored event is what the collector uses as its starting point.
        off { dao.insert(AppEvent(null, "com.old", last, last + 1000)) }
        // com.x resumes at 11 minutes before the last event, outside the window, and pauses at 5
        // minutes before it, inside.
        feed("com.x", last - 11 * 60_000, RESUMED)
        feed("com.x", last - 5 * 60_000, PAUSED)
        // Both of com.y's events, at 9 and 8 minutes before the last event, fall inside the
        // window.
        feed("com.y", last - 9 * 60_000, RESUMED)
        feed("com.y", last - 8 * 60_000, PAUSED)

        // Collection runs on the worker, since it writes to the database.
        off { UsageCollector.collectUsage() }

        // A background event whose foreground lies before the window is dropped.
        assertEquals(emptyList<Any>(), rows("com.x"))
        // com.y's pair becomes one closed interval.
        assertEquals(listOf(last - 9 * 60_000 to last - 8 * 60_000), rows("com.y"))
    }

    @Test
    fun overuseNotificationsAreHeadsUpOnceADayAndDismissalMutesThem() {
        // Both apps have 10 minutes today, twice their 5-minute limits.
        off { dao.insert(AppEvent(null, "com.a", today.first, today.first + 10 * 60_000L)) }
        off { dao.insert(AppEvent(null, "com.b", today.first, today.first + 10 * 60_000L)) }
        AppSettings.saveOveruseApps(listOf("com.a" to 5 * 60_000L, "com.b" to 5 * 60_000L))
        // no heads-up shown yet today (an earlier test's monitor may have shown one)
        AppSettings.putString("appHeadsUpDate_com.a", "")
        // The heads-up date shared by the device warning is cleared as well.
        AppSettings.putString("HeadsUpDate", "")
        // cancelAll removes notifications left over from setup or earlier work, so the slot checks
        // below start empty.
        val manager = UsageNotifier.getNotificationManager().apply { cancelAll() }
        val nm = shadowOf(manager)

        // The first check posts com.a's warning in slot 100 and com.b's in slot 101.
        off { UsageMonitor.checkCategoryLimits(dao) }
        val first = nm.getNotification(100)
        val second = nm.getNotification(101)
        // The first warning of the day goes to the heads-up channel.
        assertEquals("appusageHUAppChannelId", first.channelId)
        // A second check on the same day posts through the ordinary channel instead.
        off { UsageMonitor.checkCategoryLimits(dao) }
        assertEquals("appusageAppChannelId", nm.getNotification(100).channelId)

        // Dismissing a warning sends its own app's delete intent to the service.
        fun dismiss(warning: Notification) =
            Robolectric.buildService(UsageService::class.java, shadowOf(warning.deleteIntent).savedIntent).startCommand(0, 1)
        // Dismissing com.b's warning mutes only com.b.
        dismiss(second)
        assertEquals(listOf(true, false), listOf("com.a", "com.b").map { AppSettings.isAppNotifyAllowed(it) })
        dismiss(first)
        // Dismissing com.a's warning mutes com.a as well.
        assertFalse(AppSettings.isAppNotifyAllowed("com.a"))
        manager.cancelAll()
        off { UsageMonitor.checkCategoryLimits(dao) }
        // With both apps muted, the check posts nothing.
        assertEquals(0, nm.size())
        // Once com.a's limit is gone com.b takes slot 100, and dismissing its warning mutes com.b.
        AppSettings.setAppNotifyAllowed("com.b", true)
        // com.b is now the only limited app.
        AppSettings.saveOveruseApps(listOf("com.b" to 5 * 60_000L))
        off { UsageMonitor.checkCategoryLimits(dao) }
        dismiss(nm.getNotification(100))
        // The delete intent in slot 100 now belongs to com.b, and dismissing it mutes com.b.
        assertFalse(AppSettings.isAppNotifyAllowed("com.b"))
        manager.cancelAll()

        // The device warning is on with a one-minute target, which the 20 minutes stored today
        // exceed.
        AppSettings.setDeviceOverUseWarn(true)
        AppSettings.putLong("DeviceTimeTarget", 60_000L)
        off { UsageMonitor.checkDeviceUsageTime(dao) }
        // The device warning uses slot 2, heads-up on the first check of the day.
        assertEquals("appusageHUAppChannelId", nm.getNotification(2).channelId)
        off { UsageMonitor.checkDeviceUsageTime(dao) }
        // A repeat on the same day uses the ordinary channel.
        assertEquals("appusageAppChannelId", nm.getNotification(2).channelId)
    }

    @Test
    fun packageAddedOrRemovedRefreshesTheAppList() {
        // Synchronized because updates may be delivered on another thread while the test reads the
        // list.
        val lists = java.util.Collections.synchronizedList(mutableListOf<List<String>>())
        AppRepository.updates.subscribe { apps -> lists.add(apps.map { it.packageName }) }
        // com.home is installed but also registered as a launcher, so it must not be listed.
        addLauncher("com.home")
        installApp("com.home", "Home")
        installApp("com.zed", "Zed")
        installApp("com.alpha", "Alpha")
        // The broadcast triggers a refresh that publishes a new app list.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.alpha")))
        until { lists.lastOrNull()?.contains("com.alpha") == true }
        val listed = lists.last()
        assertFalse(listed.contains("com.home"))
        // Apps are listed alphabetically, so com.alpha comes before com.zed.
        assertTrue(listed.indexOf("com.alpha") < listed.indexOf("com.zed"))

        // The package is deleted before the broadcast, so the refresh no longer finds it.
        shadowOf(app.packageManager).deletePackage("com.alpha")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.alpha")))
        until { lists.last().contains("com.alpha") == false }
        // The repository's lookup drops the removed package as well.
        assertNull(AppRepository.findApp("com.alpha"))
    }

    @Test
    fun settingsComeBackWhenReadAnew() {
        AppSettings.setAppInterval("com.a", 120_000L)
        AppSettings.setAppWarnAllowed("com.a", false)
        AppSettings.setFloatWinPosition(10 to 20)
        // Records today as the date com.a's heads-up was shown.
        AppSettings.markHeadsUpDate("com.a")
        // The window position is stored as two separate keys, floatWinX and floatWinY.
        assertNotNull(AppSettings.pref.getPref("floatWinX"))
        // A heads-up already recorded today is not needed again.
        assertFalse(AppSettings.needsHeadsUpToday("com.a"))
        // As a restarted app would: wait for the disk writes, then load the preferences file again.
        ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.app.QueuedWork"), "waitToFinish")
        // The default shared-preferences file for the app's package.
        val file = File(app.applicationInfo.dataDir, "shared_prefs/${app.packageName}_preferences.xml")
        // A new SharedPreferencesImpl reads the file from disk, bypassing the copy already held in
        // memory.
        val reread = ReflectionHelpers.callConstructor(Class.forName("android.app.SharedPreferencesImpl"),
            ClassParameter.from(File::class.java, file), ClassParameter.from(Int::class.javaPrimitiveType, 0)) as SharedPreferences
        // Each setting has its own key form: the interval under setting_, the warning flag under
        // appWarnAllowed_, and the heads-up date as today's formatted date.
        assertEquals(mapOf("setting_com.a" to 120_000L, "appWarnAllowed_com.a" to false, "floatWinX" to 10, "floatWinY" to 20,
            "appHeadsUpDate_com.a" to Date().formatDate()), reread.all)
    }

    @Test
    fun overuseListIsCommaSeparatedAppDashMillis() {
        // With nothing stored, the list is empty.
        assertEquals(emptyList<Any>(), AppSettings.getOveruseApps())
        // Setting com.a again removes its old entry and adds the new value at the end, so the
        // stored string becomes "com.b-300000,com.a-900000".
        AppSettings.setOveruseApp("com.a", 600_000L)
        AppSettings.setOveruseApp("com.b", 300_000L)
        AppSettings.setOveruseApp("com.a", 900_000L)
        assertEquals("com.b-300000,com.a-900000", AppSettings.getString("OveruseAppsSetting", ""))
        // Parsing returns the pairs in stored order.
        assertEquals(listOf("com.b" to 300_000L, "com.a" to 900_000L), AppSettings.getOveruseApps())
        // Removing com.b leaves only com.a, and isAppOveruse no longer reports com.b.
        AppSettings.removeOveruseApp("com.b")
        assertEquals(listOf("com.a" to 900_000L), AppSettings.getOveruseApps())
        assertFalse(AppSettings.isAppOveruse("com.b"))
    }
}
