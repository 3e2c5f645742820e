package app.usage.tracker.screen.time.dao

import io.reactivex.Flowable

/**
 * The AppEvent DAO as its callers reach it; AppEventDaoImpl implements every member.
 */
interface UsageMarker {

    fun insert(event: AppEvent)

    fun insertAll(events: List<AppEvent>)

    /** The stored event with the latest begin, or null when nothing is stored. */
    fun getLast(): AppEvent?

    /** Emits the event with the latest begin each time AppEvent changes; nothing while it is empty. */
    fun getLatestEventFlowable(): Flowable<AppEvent>

    /** Closed sessions and screen markers, latest first. */
    fun getTimelineEventsFlowable(): Flowable<List<AppEvent>>

    /** One (pseudo-)package's events with begin in [from, to], latest first. */
    fun getEventsForTypes(from: Long, to: Long, pkg: String): List<AppEvent>

    fun getTotalUsage(from: Long, to: Long): UsageTime

    fun usageQuery(from: Long, to: Long): Flowable<UsageTime>

    fun getTotalUsageForPackage(from: Long, to: Long, pkgName: String?): UsageTime

    fun getUsage(from: Long, to: Long, pkgName: String?): Flowable<UsageTime>

    /** A negative limit means no cap. */
    fun getUsageRanking(from: Long, to: Long, limit: Int = -1): List<AppUsageTime>

    fun getUsageRankingForPackage(from: Long, to: Long, pkg: String?, limit: Int = -1): List<AppUsageTime>

    fun observeUsageRanking(from: Long, to: Long, limit: Int): Flowable<List<AppUsageTime>>

    /** Launch counts: the number of recorded rows per package. */
    fun getUsageCountRanking(from: Long, to: Long, limit: Int = -1): List<PackageUsage>

    fun getUsageCountRankingForPackage(from: Long, to: Long, pkg: String?, limit: Int = -1): List<PackageUsage>
}
