/*
 * Forwards each finished eight-part detail tuple to the subject of the given UsageLoader, acting
 * as a Kotlin function that can serve as an onNext callback. It changes nothing. Its parameter
 * type matches what AppDetailMapper returns, so the two can close one stream, and any change to
 * the tuple must be made in both.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.PackageUsage
import app.usage.tracker.screen.time.dao.UsageTime
import app.usage.ui.Tuple8

class OnDetailNext(private val viewModel: UsageLoader) : (Tuple8<UsageTime, List<Pair<AppUsageTime, AppInfo>>,
        List<Pair<PackageUsage, AppInfo>>,
        List<Triple<Pair<Long, Long>, AppUsageTime, AppInfo>>,
        List<Triple<Pair<Long, Long>, PackageUsage, AppInfo>>,
        List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>,
        List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, Long>) -> Unit {
    override fun invoke(t: Tuple8<UsageTime, List<Pair<AppUsageTime, AppInfo>>,
            List<Pair<PackageUsage, AppInfo>>,
            List<Triple<Pair<Long, Long>, AppUsageTime, AppInfo>>,
            List<Triple<Pair<Long, Long>, PackageUsage, AppInfo>>,
            List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>,
            List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, Long>) {
        viewModel.subject.onNext(t)
    }
}
