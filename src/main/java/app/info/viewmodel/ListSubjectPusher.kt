/*
 * Routes a result list to the chart subject that matches the current mode.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.PackageUsage

internal class ListSubjectPusher(val state: ChartState) : Function1<List<*>, Unit> {
    override fun invoke(list: List<*>) {
        // mode is read when the list is delivered, so it should match the mode UsageEntryMapper
        // saw when it built the list, because these casts don't check element types.
        if (state.mode == "usage") {
            state.usageSubject.onNext(list as List<Pair<AppUsageTime, AppInfo?>>)
        } else {
            state.screenSubject.onNext(list as List<Pair<PackageUsage, AppInfo?>>)
        }
    }
}
