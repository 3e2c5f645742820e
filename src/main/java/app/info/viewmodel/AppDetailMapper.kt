/*
 * Builds the data for an app detail screen as an RxJava Function: it takes a pair of a UsageTime
 * and a day's per-app usage list and returns an eight-part tuple. Besides the input list, it
 * queries the UsageMarker repository for usage-count rankings over the day and the week and for a
 * usage ranking over the week. It also asks the UsageLoader for hourly and daily buckets. Each
 * ranking drops the two screen marker packages and pairs each remaining entry with the app
 * AppRepository finds. Its input pair matches what InfoPairZipper returns, and its output matches
 * what OnDetailNext forwards.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.PackageUsage
import app.usage.tracker.screen.time.dao.UsageMarker
import app.usage.tracker.screen.time.dao.UsageTime
import app.usage.ui.Tuple8
import io.reactivex.functions.Function

/**
 * dayRange and weekRange are (start, end) pairs passed straight to the repository queries; nothing
 * else is stored, so each apply runs fresh queries.
 */
class AppDetailMapper(private val repository: UsageMarker
                      , private val dayRange: Pair<Long, Long>
                      , private val weekRange: Pair<Long, Long>
                      , private val viewModel: UsageLoader) : Function<Pair<UsageTime,
        List<AppUsageTime>>,
        Tuple8<UsageTime, List<Pair<AppUsageTime, AppInfo>>,
                List<Pair<PackageUsage, AppInfo>>,
                List<Triple<Pair<Long, Long>, AppUsageTime, AppInfo>>,
                List<Triple<Pair<Long, Long>, PackageUsage, AppInfo>>,
                List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>,
                List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, Long>> {
    override fun apply(t: Pair<UsageTime, List<AppUsageTime>>): Tuple8<UsageTime,
            List<Pair<AppUsageTime, AppInfo>>,
            List<Pair<PackageUsage, AppInfo>>,
            List<Triple<Pair<Long, Long>, AppUsageTime, AppInfo>>,
            List<Triple<Pair<Long, Long>, PackageUsage, AppInfo>>,
            List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>,
            List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, Long> {
        // Day activity comes from the count ranking over dayRange and becomes the tuple's third
        // element.
        val rawActivityList = repository.getUsageCountRanking(
                dayRange.first,
                dayRange.second
        )

        val activityList = ArrayList<Pair<PackageUsage, AppInfo>>()
        for (usage in rawActivityList) {
            // UsageCollector writes the screen markers as ordinary package rows, so every list
            // here filters them out before looking up an app.
            if (usage.packageName != "__screen_on" && usage.packageName != "__screen_off") {
                activityList.add(usage to AppRepository.findApp(usage.packageName))
            }
        }

        // The day's per-app usage is taken from the input pair, not re-queried; only filtering and
        // app lookup happen here.
        val usageList = t.second
        val rawUsageList = ArrayList<Pair<AppUsageTime, AppInfo>>()
        for (usage in usageList) {
            if (usage.packageName != "__screen_on" && usage.packageName != "__screen_off") {
                rawUsageList.add(usage to AppRepository.findApp(usage.packageName))
            }
        }

        val weeklyStatsRange = repository.getUsageRanking(
                weekRange.first, weekRange.second
        )
        val usageListBlock = ArrayList<Triple<Pair<Long, Long>, AppUsageTime, AppInfo>>()
        for (usage in weeklyStatsRange) {
            if (usage.packageName != "__screen_on" && usage.packageName != "__screen_off") {
                // Every block entry carries the same weekRange, not a per-entry range.
                usageListBlock.add(Triple(weekRange, usage, AppRepository.findApp(usage.packageName)))
            }
        }

        // Activity uses getUsageCountRanking while usage blocks above use getUsageRanking, both
        // over weekRange.
        val weeklyActivityStatsRange = repository.getUsageCountRanking(
                weekRange.first, weekRange.second)
        val activityListBlock = ArrayList<Triple<Pair<Long, Long>, PackageUsage, AppInfo>>()
        for (usage in weeklyActivityStatsRange) {
            if (usage.packageName != "__screen_on" && usage.packageName != "__screen_off") {
                activityListBlock.add(Triple(weekRange, usage, AppRepository.findApp(usage.packageName)))
            }
        }

        // Hourly buckets start at the day's start and daily buckets at the week's start; their
        // sizing is left to the UsageLoader.
        val stats = viewModel.hourlyBuckets(repository, dayRange.first)
        val weeklyStats = viewModel.dailyBuckets(repository, weekRange.first)

        val unlockCountList = repository.getUsageCountRankingForPackage(dayRange.first, dayRange.second,
                "__screen_on")
        // The first row's time is taken as the unlock figure; a day with no screen-on row gives 0.
        val unlocks = if (unlockCountList.isEmpty()) 0L else unlockCountList[0].time

        // Order is summary, day usage, day activity, week usage, week activity, hourly, daily,
        // unlocks; readers index by it, so it must stay in step with OnDetailNext's type.
        return Tuple8(t.first, rawUsageList, activityList, usageListBlock, activityListBlock,
                stats, weeklyStats, unlocks)
    }
}

// findApp gives null for a package that is not (or no longer) installed, while the lists are typed
// with AppInfo: such an entry is kept with a null app, and the cards show it by its package name.
@Suppress("UNCHECKED_CAST")
private fun <A, B : Any> ArrayList<Pair<A, B>>.add(element: Pair<A, B?>): Boolean =
        (this as ArrayList<Pair<A, B?>>).add(element)

/**
 * Same widening for Triple lists, so a null app in the third slot can be stored in the week block
 * lists.
 */
@Suppress("UNCHECKED_CAST")
private fun <A, B, C : Any> ArrayList<Triple<A, B, C>>.add(element: Triple<A, B, C?>): Boolean =
        (this as ArrayList<Triple<A, B, C?>>).add(element)
