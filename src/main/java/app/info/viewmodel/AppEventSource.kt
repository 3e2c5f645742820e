/*
 * Bundles the event DAO, a subscription slot and a subject that emits lists of app events paired
 * with their looked-up app info; ListPublisher pushes lists into this subject.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.UsageMarker
import app.usage.tracker.screen.time.model.AppDatabase
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class AppEventSource {
    /**
     * Null when the database instance is unavailable, through the safe call.
     */
    val dao: UsageMarker? = AppDatabase.getInstance(OneApplication.instance)?.getEventDao()
    var disposable: Disposable? = null
    val subject: PublishSubject<List<Pair<AppEvent, AppInfo?>>> = PublishSubject.create()
}
