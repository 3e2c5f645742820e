/*
 * Shared mutable state for the chart pipeline: the DAO, the current subscription, and one subject
 * for usage-time rankings and another for usage-count rankings. UsageEntryMapper reads period and
 * mode to choose the query, and ListSubjectPusher reads mode to pick the subject.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.PackageUsage
import app.usage.tracker.screen.time.dao.UsageMarker
import app.usage.tracker.screen.time.model.AppDatabase
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class ChartState {
    val TAG: String = "TVMTAG"

    var disposable: Disposable? = null
    val dao: UsageMarker? = AppDatabase.getInstance(OneApplication.instance)?.getEventDao()
    val usageSubject: PublishSubject<List<Pair<AppUsageTime, AppInfo?>>> = PublishSubject.create()
    val screenSubject: PublishSubject<List<Pair<PackageUsage, AppInfo?>>> = PublishSubject.create()

    /**
     * Only "weekly" switches to the week range; any other value uses the day range.
     */
    var period: String = "daily"
    var mode: String = "usage"
}
