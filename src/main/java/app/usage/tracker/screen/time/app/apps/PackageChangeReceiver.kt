/*
 * Reacts to package broadcasts by rescanning installed apps on an IO thread and publishing the
 * result through AppRepository.updates, which also refreshes the repository's cached list. For
 * removals it first strips the package: prefix from the intent data and looks the package up,
 * ignoring a not-found result. Errors in the chain go to an empty onError.
 */
package app.usage.tracker.screen.time.app.apps

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

import app.usage.tracker.screen.time.app.OneApplication

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class PackageChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        var subscription: Disposable? = null
        // onReceive returns at once; the scan runs on Schedulers.io() after subscription.
        subscription = Observable.just(0)
            .subscribeOn(Schedulers.io())
            .map {
                Log.i("TAG", "onReceive")
                if (intent != null && Intent.ACTION_PACKAGE_REMOVED == intent.action) {
                    Log.i("TAG", "remove app")
                    intent.data?.run {
                        val dataString =
                            this.toString().split("package:").joinToString("")
                        val packageManager = OneApplication.instance.packageManager
                        try {
                            packageManager.getPackageInfo(dataString, 0)
                        } catch (e: PackageManager.NameNotFoundException) {

                        }
                    }
                }
                // Any install, removal or change rescans the apps: the cache and updates get the new list.
                AppRepository.updates.onNext(AppRepository.queryApps())
                // One-shot work: release the subscription once it has run
                subscription?.dispose()
                // map needs a return value, and nothing downstream reads it.
                0
            }
            .subscribeBy(onError = {})
    }
}
