/*
 * Loads one package's usage for the day of selectedDate and publishes it through subject. Each
 * value comes with 24 hourly slots, 7 daily slots for the surrounding week and their daily
 * average. Set packageName and selectedDate, then call loadUsage; each call disposes the previous
 * subscription, so only the latest query feeds the subject. Every emission of the DAO query runs
 * 31 slot queries inside map. Because subject is a PublishSubject, observers only see values
 * emitted after they subscribe.
 */
package app.info.viewmodel

import android.util.Log
import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.UsageMarker
import app.usage.tracker.screen.time.dao.UsageTime
import app.usage.tracker.screen.time.model.AppDatabase
import app.usage.ui.Tuple4
import app.usage.util.DateUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.Date

class AppInfoViewModel {
    var subscription: Disposable? = null
    /**
     * Null when the database cannot be obtained; loadUsage then does nothing.
     */
    private val appEventDao = AppDatabase.getInstance(OneApplication.instance)?.getEventDao()
    val subject: PublishSubject<Tuple4<UsageTime, List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>,
            List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, Long>> = PublishSubject.create()

    /**
     * The subject as the activity reads it; the tuple's element types are erased, so the cast is
     * only a widening of the declared type.
     */
    @Suppress("UNCHECKED_CAST")
    val observable: Observable<Tuple4<Any?, Any?, Any?, Any?>>
        get() = subject as Observable<Tuple4<Any?, Any?, Any?, Any?>>
    private val tag = "AppInfoVMTAG"
    var packageName: String? = ""
    /**
     * Sums every time in every slot and divides by the slot count with integer division: 7 slots
     * totalling 7,000,006 ms give 1,000,000. loadUsage passes the 7-entry weekly list, so the
     * divisor is 7.
     */
    fun averageUsage(list: List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>): Long {
        var totalUsage: Long = 0
        for (item in list) {
            for (usage in item.third) {
                totalUsage += usage.time
            }
        }
        return totalUsage / list.size
    }

    fun loadUsage() {
        val calendar = Calendar.getInstance()
        val dayRange = DateUtils.dayRange(calendar, selectedDate)

        val calendar2 = Calendar.getInstance()
        val weekRange = DateUtils.weekRange(calendar2, selectedDate)

        appEventDao?.run {
            subscription?.dispose()
            // Errors are only logged; after one the stream ends and the subject gets nothing more
            // until loadUsage runs again.
            subscription = getUsage(dayRange.first, dayRange.second, packageName)
                    .map { usage ->
                        val hourly = buildHourlySlots(this, dayRange.first)
                        val from = weekRange.first

                        val weekly = buildDailySlots(this, from)
                        val average = averageUsage(weekly)
                        return@map Tuple4(usage, hourly, weekly, average)
                    }.subscribeBy(
                            onError = { error ->
                                Log.e(tag, "error $error")
                            },
                            onNext = {
                                Log.d(tag, "onNext $it")
                                subject.onNext(it)
                            }
                    )
        }
    }

    fun buildHourlySlots(dao: UsageMarker, from: Long): List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>> {
        val slotTexts = ArrayList<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>()
        for (i in 0 until 24) {
            // Slot i starts i hours after from, so slot 1 covers from+3,600,000 through
            // from+7,199,999. The largest offset, 82,800,000, fits in Int before being added to
            // the Long.
            val slotStart = from + i * 3600 * 1000
            // To avoid gap between present hour and next hour
            val slotEnd = slotStart + 3600 * 1000 - 1
            val hour = "${i}h"
            val usageList = dao.getUsageRankingForPackage(slotStart, slotEnd, packageName)
            slotTexts.add(Triple(slotStart to slotEnd, hour, usageList))
        }
        return slotTexts
    }

    /**
     * loadUsage reads this to pick both the day and the week; changing it has no effect until
     * loadUsage runs again.
     */
    var selectedDate = Date()

    fun buildDailySlots(dao: UsageMarker, weekFrom: Long): List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>> {
        val slotTexts = ArrayList<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>()
        for (i in 0 until 7) {
            // Day slots are fixed 86,400,000 ms steps, so slot 2 starts at weekFrom+172,800,000.
            // The largest offset, 518,400,000, still fits in Int.
            val slotStart = weekFrom + i * 24 * 3600 * 1000
            // To avoid gap between present day and next day
            val slotEnd = slotStart + 24 * 3600 * 1000 - 1
            val day = DateUtils.formatDay(slotStart)
            val usageList = dao.getUsageRankingForPackage(slotStart, slotEnd, packageName)
            slotTexts.add(Triple(slotStart to slotEnd, day, usageList))
        }
        return slotTexts
    }
}
