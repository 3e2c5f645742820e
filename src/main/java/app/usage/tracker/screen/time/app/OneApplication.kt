/*
 * Tracks the app-wide instance and prepares each process at startup. On create it registers
 * AppRepository, works out which process it is running in and gives WebView a data directory named
 * after that process. In the main process only, it also initializes the ad SDKs and the icon
 * library. AppRepository is unregistered again in onTerminate.
 */
package app.usage.tracker.screen.time.app

import com.google.android.gms.ads.MobileAds
import com.mikepenz.iconics.Iconics
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import app.usage.tracker.screen.time.app.apps.AppRepository
import com.facebook.ads.AudienceNetworkAds

/**
 * instance is assigned in the constructor, so it is already set before onCreate runs, in every process
 * of the app.
 */
class OneApplication : Application() {
    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        AppRepository.register()

        //按进程名区分 WebView 数据目录
        var processName = ""
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The process whose pid matches this one decides the name; if none matches, processName
        // stays empty, no ad setup runs and the suffix becomes "webview_data_".
        for (processInfo in am.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                val tempName = processInfo.processName
                // The part after the colon names a secondary process: "pkg:remote" gives "remote",
                // while plain "pkg" gives "Main".
                processName = if (tempName.contains(":")) {
                    tempName.split(":")[1]
                } else {
                    "Main"
                }
                break
            }
        }
        val isMainProcess = "Main" == processName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This must run before any WebView is created in the process, so it stays ahead of the
            // ad SDK setup below.
            WebView.setDataDirectorySuffix("webview_data_$processName")
        }

        //广告注册,判断是不是主进程，来决定注册广告
        if (isMainProcess) {

            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID")
            AudienceNetworkAds.initialize(this)

            Iconics.init(this)

        }

    }

    override fun onTerminate() {
        super.onTerminate()
        AppRepository.unregister()
    }

    companion object {
        lateinit var instance: OneApplication
            private set
    }
}
