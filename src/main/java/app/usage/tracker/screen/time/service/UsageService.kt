/*
 * Keeps a foreground service running that tracks usage. The companion starts the service only when
 * it is not listed as running. onCreate registers a screen on/off receiver, starts UsageMonitor
 * tracking and attaches a floating reminder window. onStartCommand enters the foreground, or for
 * the overuse-hint action turns off that package's notifications. onDestroy unregisters the
 * receiver.
 */
package app.usage.tracker.screen.time.service

import android.app.ActivityManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat
import app.usage.monitor.UsageMonitor
import app.usage.monitor.ScreenStateReceiver
import app.usage.settings.AppSettings
import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.notification.UsageNotifier
import app.floating.window.FloatingCircleWindow

class UsageService : Service() {

    private lateinit var screenOnOffReceiver: BroadcastReceiver

    companion object {
        fun startServiceIfNotRunning(context: Context) {
            val manager =
                OneApplication.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            // At most two entries come back, so the service counts as running only if one of those
            // two names UsageService.
            val runningServices: MutableList<ActivityManager.RunningServiceInfo> =
                manager.getRunningServices(2) //返回可以到的正在运行的服务


            var filterlist: MutableList<ActivityManager.RunningServiceInfo> = mutableListOf()
            for (runningServiceInfo in runningServices) {
                if (runningServiceInfo.service.className == UsageService::class.java.name) {
                    filterlist.add(runningServiceInfo)
                }
            }
            if (filterlist.isEmpty()) {
                val intent = Intent(context, UsageService::class.java)
                intent.action = "service_action_launche"
                // The launch action sends the new instance's onStartCommand down the foreground
                // path.
                ContextCompat.startForegroundService(context, intent)
                return
            }

        }

    }

    override fun onCreate() {
        super.onCreate()

        if (!(::screenOnOffReceiver.isInitialized)) {
            screenOnOffReceiver = ScreenStateReceiver(this)

        }

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this is not declared statically.
        val res = registerReceiver(screenOnOffReceiver, filter)
        Log.i("UsageServiceTAG","${res}")

        UsageMonitor.startTracking()
        // The window gets the application, not the service, as its context.
        UsageMonitor.reminderWindow= FloatingCircleWindow(OneApplication.instance)

    }

    override fun onBind(intent: Intent): IBinder? {
        TODO("Return the communication channel to the service.")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Any error thrown while unregistering is swallowed so teardown always completes.
        try {
            unregisterReceiver(screenOnOffReceiver)
        } catch (e: Throwable) {
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            if (intent.action.equals("service_action_launche")) {
                UsageNotifier.startUsageForeground(this)
                return START_STICKY
            } else if (intent.action.equals("service_action_delete_app_overuse_hint")) {
                // The extra is passed on as is, even when it is missing and the value is null.
                val packageName = intent.getStringExtra("package")
                AppSettings.setAppNotifyAllowed(packageName, false)
                return START_STICKY
            }
        }
        UsageNotifier.startUsageForeground(this)
        // START_STICKY lets the system recreate the service after killing it, with a null intent,
        // and that case also lands on this default foreground path.
        return START_STICKY
    }

}
