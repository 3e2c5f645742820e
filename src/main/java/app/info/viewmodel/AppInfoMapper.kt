/*
 * Rx mapping function that pairs each app event with the app found by its package name, keeping
 * list order and size.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.dao.AppInfo
import io.reactivex.functions.Function

internal object AppInfoMapper : Function<List<AppEvent>, List<Pair<AppEvent, AppInfo?>>> {
    override fun apply(list: List<AppEvent>): List<Pair<AppEvent, AppInfo?>> {
        return list.map {
            // The app side may be null, and the event is kept even when no app matches.
            val app = AppRepository.findApp(packageName = it.packageName)
            Pair(it, app)
        }
    }
}
