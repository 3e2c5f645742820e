/*
 * Holds the tracking state that the monitor classes share: the current foreground app, three
 * stream subscriptions, and a reminder window that must be assigned before onAppEvent reaches it.
 * startTracking starts a one-second poll through CurrentAppFetcher, a one-minute usage collection,
 * and a listener on the latest stored event that refreshes device-time and per-app limit
 * notifications. cancelSubscriptions disposes all three. Limits are checked against usage summed
 * over today's range from DateUtils.dayRange.
 */
package app.usage.monitor

import android.util.Log
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.dao.UsageMarker
import app.floating.window.FloatingCircleWindow
import app.usage.tracker.screen.time.notification.UsageNotifier
import app.usage.settings.AppSettings
import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.model.AppDatabase
import app.usage.util.DateUtils
import common.util.ext.formatDuration
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object UsageMonitor {
    /**
     * Starts empty, so the first fetched package always counts as a change and is emitted with an
     * empty old name.
     */
    var currentApp: String = ""
    private val TAG = "UsageMonitorTAG"
    var tickSubscription: Disposable? = null
    var mergeSubscription: Disposable? = null
    var latestEventSubscription: Disposable? = null
    /**
     * Emits (previous, new) package pairs; being a PublishSubject, it gives late subscribers no
     * earlier switches.
     */
    private val currentAppSubject = PublishSubject.create<Pair<String, String>>()
    internal lateinit var reminderWindow: FloatingCircleWindow
    fun getCurrentAppSubject(): PublishSubject<Pair<String, String>> {
        return currentAppSubject
    }

    /**
     * Each field is nulled after disposal, so a second call finds only nulls and does nothing.
     */
    fun cancelSubscriptions() {
        latestEventSubscription?.dispose()
        latestEventSubscription = null
        mergeSubscription?.dispose()
        mergeSubscription = null
        tickSubscription?.dispose()
        tickSubscription = null
    }

    fun startTracking() {
        // Each stream is disposed before it is replaced, so repeated screen-on calls do not stack
        // duplicate timers.
        tickSubscription?.dispose()
        // The first tick comes after 1,000 ms and then every 1,000 ms, and the fetch runs on a
        // newThread-scheduler worker.
        tickSubscription = Observable.interval(1000, 1000, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(Schedulers.newThread())
                .map(CurrentAppFetcher)
                .subscribeBy(onError = ErrorRethrower, onComplete = UnitSupplier, onNext = StringSinkFunction)

        mergeSubscription?.dispose()
        // 60 * 1000 is 60,000 ms, so usage is collected once a minute, starting one minute after
        // tracking begins.
        mergeSubscription = Observable.interval(60 * 1000, 60 * 1000, TimeUnit.MILLISECONDS, Schedulers.computation())
                .doOnNext(UsageMergeConsumer)
                // A failed collection starts the ticks again instead of ending them.
                .retry()
                .subscribeBy(onError = CollectErrorIgnorer, onNext = LongValueIgnorer)

        val db = AppDatabase.getInstance(OneApplication.instance)
        val eventDao = db?.getEventDao()
        // With no database the listener is not restarted, and any earlier latestEventSubscription
        // stays active.
        if (eventDao != null) {
            latestEventSubscription?.dispose()
            latestEventSubscription = eventDao.getLatestEventFlowable()
                    .map(LatestEventHandler(eventDao))
                    .subscribeBy(onError = OnErrorLogger, onNext = OnNextLogger)
        }
    }

    /**
     * Acts as a side-effect map: each new latest event runs the device-time and app-limit checks,
     * then passes through unchanged.
     */
    class LatestEventHandler(private val marker: UsageMarker) : Function<AppEvent, AppEvent> {
        override fun apply(event: AppEvent): AppEvent {
            checkDeviceUsageTime(marker)
            checkCategoryLimits(marker)
            return event
        }
    }

    object OnErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            Log.d(TAG, "onError $e")
        }
    }

    object OnNextLogger : (AppEvent) -> Unit {
        override fun invoke(event: AppEvent) {
            Log.d(TAG, "onNext $event")
        }
    }

    /**
     * Notifies for each limited app whose notifications are allowed and whose usage today is
     * strictly above its limit. With a 3,600,000 ms limit, usage of 3,600,001 ms notifies and
     * usage of exactly 3,600,000 ms does not.
     */
    fun checkCategoryLimits(marker: UsageMarker) {
        val calc = Calendar.getInstance()
        val dayTimeRange = DateUtils.dayRange(calc, Date())
        AppSettings.getOveruseApps().forEach {
            if (!AppSettings.isAppNotifyAllowed(it.first)) {
                return@forEach
            }
            val usageTime = marker.getTotalUsageForPackage(dayTimeRange.first, dayTimeRange.second, it.first)
            if (usageTime.usage > it.second) {
                UsageNotifier.showAppOveruseNotification(usageTime.usage, it.first)
            }
        }


    }

    /**
     * Always refreshes foreground notification id 1 with today's usage and the begin of the first
     * "__screen_on" event, or 0 when there is none. The heads-up warning follows only when device
     * overuse warnings are on and usage is strictly above the target.
     */
    fun checkDeviceUsageTime(marker: UsageMarker) {
        val deviceUseTimeTarget = AppSettings.getDeviceTimeTarget()
        val calc = Calendar.getInstance()
        val dayTimeRange = DateUtils.dayRange(calc, Date())
        val usageTime = marker.getTotalUsage(dayTimeRange.first, dayTimeRange.second)
        val events = marker.getEventsForTypes(dayTimeRange.first, dayTimeRange.second, "__screen_on")
        val lastEvent = if (events.isEmpty()) {
            0L
        } else {
            events[0]?.begin
        }
        val foregroundNotification = UsageNotifier.buildForegroundNotification(usageTime.usage, lastEvent!!)
        UsageNotifier.getNotificationManager().notify(1, foregroundNotification)
        if (AppSettings.isDeviceOverUseWarn()) {
            if (usageTime.usage > deviceUseTimeTarget) {
                Log.d(TAG, "checkDeviceUsageTime found device time overuse ${usageTime.usage} ${usageTime.usage.formatDuration()}")
                UsageNotifier.showHeadsUpNotification(usageTime.usage)
            } else {
                Log.d(TAG, "checkDeviceUsageTime device time is in normal use case ${usageTime.usage}")
            }
        }
    }

    /**
     * Apps without a limit hide the reminder, and temporarily disabled apps return without
     * touching it. For the rest, today's usage above the app's interval shows the reminder unless
     * it is already showing, and usage at or below the interval hides it.
     */
    fun onAppEvent(pkg: String) {
        Log.d(TAG, "onAppEvent $pkg")
        if (!AppSettings.isAppOveruse(pkg)) {
            Log.d(TAG, "onAppEvent $pkg not enabled. Ignore it.")
            reminderWindow.onHide()
            return
        }
        if (!AppSettings.isAppWarnAllowed(pkg)) {
            Log.d(TAG, "onAppEvent $pkg temp disabled. Ignore it.")
            return
        }
        val interval = AppSettings.getAppInterval(pkg)
        val calc = Calendar.getInstance()
        val dayTimeRange = DateUtils.dayRange(calc, Date())
        AppDatabase.getInstance(OneApplication.instance)?.getEventDao()?.let {
            val usageTime = it.getTotalUsageForPackage(dayTimeRange.first, dayTimeRange.second, pkg)
            if (usageTime.usage > interval) {
                Log.d(TAG, "onAppEvnet time exceed, show the warning window for $pkg")
                if (!reminderWindow.isShowing) {
                    reminderWindow.showReminder(pkg, usageTime.usage)
                }
            } else {
                Log.d(TAG, "onAppEvnet, nothing happened for $pkg")
                reminderWindow.onHide()
            }
        }
    }
}
