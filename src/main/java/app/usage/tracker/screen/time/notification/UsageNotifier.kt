/*
 * Builds and posts three kinds of notification: a warning for each overused app, a heads-up about
 * total usage, and the ongoing notification for the foreground service. On Android O and later,
 * three channels of minimum, low and high importance decide how intrusive each one is. The high
 * channel is picked only when AppSettings says no heads-up has been shown today, and the date is
 * then recorded so later calls fall back to the low channel. startUsageForeground reads today's
 * totals from the database on an IO thread and then builds the foreground notification on the main
 * thread. Every notification opens MainActivity through createMainActivityIntent.
 */
package app.usage.tracker.screen.time.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.common.util.time.formatAsHourMinute
import app.usage.settings.AppSettings
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.app.apps.RandomSentence
import app.usage.tracker.screen.time.model.AppDatabase
import app.usage.tracker.screen.time.service.UsageService
import app.usage.tracker.screen.time.ui.MainActivity
import app.usage.util.DateUtils
import app.usage.util.formatDate
import common.rx.util.trackDisposable
import common.util.ext.formatDuration
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

object UsageNotifier {
    /**
     * Resolved from the application instance on first access; the channel lazies below read it, so
     * touching any channel also creates this.
     */
    private val nm: NotificationManager by lazy {
        OneApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun getNotificationManager(): NotificationManager = nm

    // Channels only exist from Android O on; older versions use an empty channel id
    private val channelId by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createMainChannel(nm) else ""
    }
    /**
     * Evaluated once per process, so the channel is registered the first time an overuse or
     * heads-up notification falls back to it.
     */
    private val channelIdApp by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createAppChannel(nm) else ""
    }
    private val channelIdHeadsUp by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createHeadsUpChannel(nm) else ""
    }

    // app usage is overused
    fun showAppOveruseNotification(usageTime: Long, pkg: String) {
        // Decided per package, so each overused app can get its own heads-up once per day.
        val shouldShowHeadsUp = AppSettings.needsHeadsUpToday(pkg)
        val channelId = if (shouldShowHeadsUp) {
            channelIdHeadsUp
        } else {
            channelIdApp
        }

        val notification = NotificationCompat.Builder(/*context=*/OneApplication.instance, channelId)
                .setChannelId(channelId)
                .setAutoCancel(true)
                .setColor(OneApplication.instance.resources.getColor(R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_stat_event)
                .setShowWhen(true)

        // Position of the package in the overuse list plus 100, so index 2 gives id 102 and a
        // package not in the list gives 99. These ids stay clear of the foreground id 1 and the
        // heads-up id 2. Reusing the same id per package makes a new warning replace that app's
        // earlier one.
        val id = (AppSettings.getOveruseApps().indexOfFirst { it.first==pkg } + 100)
        // findApp may return null, and then the null label is passed into the title string.
        val app = AppRepository.findApp(pkg)

        // Sent to the service when the user dismisses the notification
        val intent = Intent(OneApplication.instance, UsageService::class.java).apply {
            action = "service_action_delete_app_overuse_hint"
            putExtra("package", pkg)
        }
        // The per-package id also serves as the request code, so each package keeps its own delete
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras on each call.
        val pendingIntent = PendingIntent.getService(OneApplication.instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        notification
                .setDeleteIntent(pendingIntent)
                .setContentTitle(OneApplication.instance.getString(R.string.warning_app_overuse, app?.label))
                .setContentText(OneApplication.instance.getString(R.string.warning_app_overuse_detail, usageTime.formatDuration()))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(createMainActivityIntent())
                .setPriority(if(shouldShowHeadsUp) Notification.PRIORITY_HIGH else Notification.PRIORITY_DEFAULT)

        val cookedNotification = notification.build()
        nm.notify(id, cookedNotification)

        // Recorded only after the notification is posted, so the next warning today for this
        // package goes to the low-importance channel.
        if (shouldShowHeadsUp) {
            AppSettings.markHeadsUpDate(pkg)
        }
    }

    private fun createAppChannel(notificationManager: NotificationManager):String {
        val channelId = "appusageAppChannelId"
        val channelName = OneApplication.instance.resources.getString(R.string.notification_channel_app_overuse_name)
        val notificationChannel =  NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW)
        notificationChannel.importance = NotificationManager.IMPORTANCE_LOW
        // Private visibility hides the warning's content on a secure lock screen.
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        notificationManager.createNotificationChannel(notificationChannel)
        return channelId
    }

    private fun createHeadsUpChannel(notificationManager: NotificationManager):String {
        val channelId = "appusageHUAppChannelId"
        val channelName = OneApplication.instance.resources.getString(R.string.notification_channel_app_overuse_name)
        val notificationChannel =  NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH)
        notificationChannel.importance = NotificationManager.IMPORTANCE_HIGH
        notificationManager.createNotificationChannel(notificationChannel)
        return channelId
    }

    // Heads-up only if none was shown today
    fun showHeadsUpNotification(usageTime: Long) {
        // Compares the stored date string with today's date formatted the same way, so a heads-up
        // goes out on the first call of each new day.
        val shouldShowHeadsUp =  (AppSettings.getString("HeadsUpDate", "")) != Date().formatDate()
        val channelId = if (shouldShowHeadsUp) {
            channelIdHeadsUp
        } else {
            channelIdApp
        }


        val notification = NotificationCompat.Builder(OneApplication.instance, channelId)
                .setChannelId(channelId)
                .setAutoCancel(true)
                .setColor(OneApplication.instance.resources.getColor(R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_stat_event)
                .setShowWhen(true)

        notification
                .setContentTitle(RandomSentence.randomSentence())
                .setContentText(OneApplication.instance.getString(R.string.warning_app_overuse_heads_up, usageTime.formatDuration()))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(createMainActivityIntent())
                .setPriority(if(shouldShowHeadsUp) Notification.PRIORITY_HIGH else Notification.PRIORITY_DEFAULT)

        val cookedNotification = notification.build()
        // Fixed id 2, so each call replaces the previous heads-up or total-usage notification
        // instead of stacking them.
        nm.notify(2, cookedNotification)

        if (shouldShowHeadsUp) {
            AppSettings.markHeadsUpToday()
        }

    }

    fun startUsageForeground(service: Service) {
        // Observable.just(0) only triggers the chain; observeOn(io) moves the database work in map
        // off the main thread.
        val foregroundNotificationObservable:Observable<kotlin.Pair<Long, Long>> = Observable.just(0)
                .observeOn(Schedulers.io())
                .map {
                    val db = AppDatabase.getInstance(service)
                    val eventDao = db?.getEventDao()
                    var totalUseDuration = 0L
                    var lastScreenOnTS = 0L

                    // If the database or DAO is unavailable, both values stay 0, and the
                    // notification still starts with zero totals.
                    if (db != null && eventDao != null) {
                        val cal = Calendar.getInstance()
                        // The pair from DateUtils.dayRange bounds both queries below.
                        val timePair = DateUtils.dayRange(cal, Date())
                        val startTime = timePair.first
                        val endTime = timePair.second
                        totalUseDuration = eventDao.getTotalUsage(startTime, endTime).usage
                        // Begin time of the first "__screen_on" event in that range, or 0 when
                        // there is none.
                        lastScreenOnTS = eventDao.getEventsForTypes(startTime, endTime, "__screen_on").firstOrNull()?.begin ?: 0
                    }

                    kotlin.Pair(totalUseDuration, lastScreenOnTS)
                }
                .observeOn(AndroidSchedulers.mainThread())

        // trackDisposable keeps the subscription so it can be disposed elsewhere. The empty
        // onError means a failed query never starts the foreground notification.
        foregroundNotificationObservable.subscribeBy(
                onNext = {
                    val notification = buildForegroundNotification(it.first, it.second)
                    service.startForeground(1, notification)
                },
                onError = {}).trackDisposable()
    }

    /**
     * Builds a new notification on each call. total is shown as a duration and start as an hour
     * and minute.
     */
    fun buildForegroundNotification(total: Long, start: Long):
            Notification {
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called on every build; re-registering an existing channel id does not reset its
            // settings.
            createMainChannel(nm)
        } else {
            ""
        }
        val notification = NotificationCompat.Builder(OneApplication.instance, channelId)
                .setChannelId(channelId)
                .setAutoCancel(false)
                .setOngoing(true)
                .setColor(OneApplication.instance.resources.getColor(R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_stat_event)
                .setShowWhen(false)

        notification.setContentTitle(OneApplication.instance.getString(R.string.notification_content_title, total.formatDuration()))
        .setContentText(OneApplication.instance.getString(R.string.notification_content_detail, start.formatAsHourMinute()))
        .setContentIntent(createMainActivityIntent())
        .setCategory(Notification.CATEGORY_SERVICE)
        .setPriority(Notification.PRIORITY_MIN)
        return notification.build()
    }



    /**
     * Shared by all three notification kinds. It always uses request code 2 with no flags, so
     * every call yields the same PendingIntent.
     */
    fun createMainActivityIntent(): PendingIntent {
        val mainActivityIntent = Intent(OneApplication.instance, MainActivity::class.java)
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        mainActivityIntent.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        return PendingIntent.getActivity(OneApplication.instance, 2, mainActivityIntent, 0)
    }

    /**
     * Minimum-importance channel used by the foreground notification. It shares its user-visible
     * name with the other two channels.
     */
    private fun createMainChannel(notificationManager: NotificationManager) :String{
        val channelId = "appusagechannelid"
        val channelName = OneApplication.instance.resources.getString(R.string.notification_channel_app_overuse_name)
        val notificationChannel =  NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_MIN)
        notificationChannel.importance = NotificationManager.IMPORTANCE_MIN

        notificationManager.createNotificationChannel(notificationChannel)

        return channelId
    }
}
