/*
 * Loads dashboard usage for the day and week that contain lastUpdated and emits it on subject as
 * one eight-part tuple. refresh zips the day's usage query with the day's top-five ranking, maps
 * the pair with AppDetailMapper on the IO scheduler, and hands the result to OnDetailNext.
 * hourlyBuckets and dailyBuckets split a start time into hour or day slots and query each slot for
 * its usage ranking.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.PackageUsage
import app.usage.tracker.screen.time.dao.UsageMarker
import app.usage.tracker.screen.time.dao.UsageTime
import app.usage.tracker.screen.time.model.AppDatabase
import app.usage.ui.Tuple8
import app.usage.util.DateUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.Date

class UsageLoader {

    var disposable: Disposable? = null
    /**
     * Defaults to construction time; refresh reads it to choose the day and week.
     */
    var lastUpdated: Date = Date()
    val subject: PublishSubject<Tuple8<UsageTime,
            List<Pair<AppUsageTime, AppInfo?>>,
            List<Pair<PackageUsage, AppInfo?>>,
            List<Triple<Pair<Long, Long>, AppUsageTime, AppInfo?>>,
            List<Triple<Pair<Long, Long>, PackageUsage, AppInfo?>>,
            List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>,
            List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>,
            Long>> = PublishSubject.create()
    /**
     * Null when the database is unavailable, in which case refresh does nothing.
     */
    private val dao: UsageMarker? = AppDatabase.getInstance(OneApplication.instance)?.getEventDao()

    /**
     * Loads the day and week of lastUpdated; MainActivity calls it on every resume.
     */
    fun refresh() {
        dao?.let {
            val calendar = Calendar.getInstance()
            val dayRange = DateUtils.dayRange(calendar = calendar, date = lastUpdated)
            val calendar1 = Calendar.getInstance()
            val weekRange = DateUtils.weekRange(calendar1, lastUpdated)
            val singleUsage = it.usageQuery(dayRange.first, dayRange.second)
                    .toObservable()
            // 5 limits the ranking to the day's top five packages.
            val topObservable = it.observeUsageRanking(dayRange.first, dayRange.second, 5)
                    .toObservable()
            // Disposing the previous subscription first stops an earlier refresh from delivering
            // after a newer one has started.
            disposable?.dispose()
            disposable = Observable
                    .zip(singleUsage, topObservable, InfoPairZipper.instance)
                    .observeOn(Schedulers.io())
                    .map(AppDetailMapper(it, dayRange, weekRange, this))
                    .subscribeBy(onError = IgnoreErrorConsumer, onNext = OnDetailNext(this))
        }
    }

    // Splits the 24 hours after startTime into hourly buckets, each with its usage and a "<hour>h" label.
    fun hourlyBuckets(marker: UsageMarker, startTime: Long): List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>> {
        val result = mutableListOf<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>()
        for (hour in 0..23) {
            // Hour h covers start + h·3,600,000 through the next hour's start minus 1 ms; for
            // example, hour 2 with start 0 spans 7,200,000 to 10,799,999. The Int product peaks at
            // 23·3,600,000 = 82,800,000 and so stays in range.
            val hourlyBucket = startTime + hour * 60 * 60 * 1_000
            val hourlyTo = hourlyBucket + (60 * 60 * 1_000) - 1
            val label = "${hour}h"
            // Each of the 24 buckets is its own query, and the buckets don't overlap because both
            // ends are inclusive.
            val bucketResult = marker.getUsageRanking(hourlyBucket, hourlyTo)
            result.add(Triple(Pair(hourlyBucket, hourlyTo), label, bucketResult))
        }
        return result
    }

    // Splits the 7 days after startTime into daily buckets, each with its usage and a label.
    fun dailyBuckets(marker: UsageMarker, startTime: Long): List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>> {
        val result = mutableListOf<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>()
        for (day in 0..6) {
            // Steps are fixed spans of 86,400,000 ms rather than calendar days. The largest Int
            // product, 6·86,400,000 = 518,400,000, stays below Int.MAX_VALUE.
            val bucket = startTime + day * 24 * 60 * 60 * 1_000
            val to = bucket + (24 * 60 * 60 * 1_000) - 1
            // The label is formatted from the bucket's start time.
            val label = DateUtils.formatDay(bucket)
            val bucketResult = marker.getUsageRanking(bucket, to)
            result.add(Triple(Pair(bucket, to), label, bucketResult))
        }
        return result
    }
}
