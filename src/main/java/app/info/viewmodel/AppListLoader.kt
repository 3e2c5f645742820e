/*
 * Builds the list of reminder handlers on an IO thread and stores it in resultCache: one
 * device-wide handler first, then one handler per app. The app list puts apps from the overuse
 * settings first, with their stored value, and then every other installed app with its own
 * interval. Errors go to SilentErrorHandler, so a failed load leaves the cache unchanged.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.dao.AppInfo
import app.reminder.handler.AppReminderHandler
import app.reminder.handler.DeviceReminderHandler
import app.reminder.handler.ReminderHandler
import app.usage.settings.AppSettings
import app.usage.ui.ValueHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class AppListLoader {

    var disposable: Disposable? = null
    val resultCache: ValueHolder<List<ReminderHandler>> = ValueHolder(emptyList())

    val appList: List<Pair<AppInfo?, Long>>
        get() {
            // Overuse entries come first in their settings order, and an entry whose package isn't
            // found keeps a null app.
            val apps = AppSettings.getOveruseApps()
                    .map { Pair(AppRepository.findApp(it.first), it.second) }
                    .toMutableList()
            // Drops installed apps already listed above, matched by package name, so no app
            // appears twice.
            val otherInstalledApps = AppRepository.apps
                    .filterNot { installedApp ->
                        apps.any { it.first?.packageName == installedApp.packageName }
                    }
                    .map { installedApp ->
                        installedApp to AppSettings.getAppInterval(installedApp.packageName)
                    }
            apps.addAll(otherInstalledApps)
            return apps
        }

    fun subscribe() {
        // just(0) triggers a single run, and observeOn moves the work to the IO scheduler, so
        // appList is read and the handlers are built off the calling thread.
        disposable = Observable.just(0)
                .observeOn(Schedulers.io())
                .subscribeBy(onError = SilentErrorHandler, onNext = {
                    val result = mutableListOf<ReminderHandler>()
                    result.add(DeviceReminderHandler(null))
                    appList.forEach {
                        result.add(AppReminderHandler(it))
                    }
                    resultCache.value = result
                })
    }
}
