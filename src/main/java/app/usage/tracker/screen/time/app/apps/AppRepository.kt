/*
 * Keeps a label-sorted list of installed apps that have activities, excluding home launchers, and
 * publishes fresh lists through updates. register starts a background scan and registers
 * PackageChangeReceiver for package add, remove and change broadcasts; that receiver rescans
 * through queryApps, which rewrites the cached list. Reads of apps fall back to a scan on the
 * calling thread while the cache is empty, and findApp searches whatever apps returns. unregister
 * removes the receiver and ignores any failure, such as when register never ran.
 */
package app.usage.tracker.screen.time.app.apps

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.util.Log
import androidx.annotation.WorkerThread

import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.dao.AppInfo

import common.rx.util.DisposableHolder

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

object AppRepository {

    lateinit var packageChangeReceiver: BroadcastReceiver

    /**
     * As a PublishSubject it replays nothing, so a late subscriber sees only scans that finish
     * after it subscribes.
     */
    var updates = PublishSubject.create<List<AppInfo>>()

    var apps = listOf<AppInfo>()
        get() {
            // An empty cache triggers a full package scan on the calling thread; if that scan also
            // finds nothing, every read scans again.
            return field.ifEmpty {
                queryApps()
            }
        }

    fun register() {
        DisposableHolder.disposables.add(
            Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map { queryApps() }
                .subscribeBy(onError = {}, onNext = {
                    updates.onNext(it)
                })
        )

        // Reuses one receiver across repeated register calls so unregister removes that same
        // instance.
        if (!::packageChangeReceiver.isInitialized) {
            packageChangeReceiver = PackageChangeReceiver()
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package")
        val registerReceiver = OneApplication.instance.registerReceiver(packageChangeReceiver, filter)
        Log.i("TAG", "$registerReceiver")
    }

    @WorkerThread
    fun queryApps(): List<AppInfo> {
        Log.i("Perf", "queryAppsAsCahce in")
        val packageManager = OneApplication.instance.packageManager
        val installedPackages =
            packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES or PackageManager.GET_INTENT_FILTERS)
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // Package names of the installed home-screen launchers
        val launcherActivities: MutableList<String> = mutableListOf()
        val resolveInfos: MutableList<ResolveInfo> =
            OneApplication.instance.packageManager.queryIntentActivities(intent, 0)
        for (i in resolveInfos) {
            launcherActivities.add(i.activityInfo.packageName)
        }

        var packages: MutableList<PackageInfo> = mutableListOf()
        installedPackages.forEach {
            val activities = it.activities
            // Packages whose activities array is null or empty are left out.
            if (activities != null && activities.isNotEmpty()) {
                packages.add(it)
            }
        }

        // Launchers themselves are not listed
        packages = packages.filter {
            !launcherActivities.contains(it.packageName)
        }.toMutableList()

        val list = packages.map {
            AppInfo(it.applicationInfo!!, packageManager)
        }.sortedWith { o1, o2 ->
            o1.label.toString().compareTo(o2.label.toString())
        }

        // Writing the cache here means every caller, including the receiver, also refreshes apps.
        apps = list
        Log.i("Perf", "queryAppsAsCahce out")
        return list
    }

    fun unregister() {
        try {
            OneApplication.instance.unregisterReceiver(packageChangeReceiver)
        } catch (e: Exception) {
        }
    }

    fun findApp(packageName: String): AppInfo? {
        // Returns the first app whose package name matches, or null when none does.
        return apps.filter {
            it.packageName == packageName
        }.run {
            if (isEmpty()) {
                return@run null
            } else {
                this[0]
            }
        }
    }

}
