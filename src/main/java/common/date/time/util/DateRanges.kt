package common.date.time.util

import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.UsageMarker
import app.usage.util.DateUtils
import java.util.Calendar
import java.util.Date

fun dayRange(calendar: Calendar, date: Date): Pair<Long, Long> = DateUtils.dayRange(calendar, date)

fun weekRange(calendar: Calendar, date: Date): Pair<Long, Long> = DateUtils.weekRange(calendar, date)

fun dayLabel(time: Long): String = DateUtils.formatDay(time)

/**
 * Time per package between from and to, the largest first.
 */
fun UsageMarker.usageInRange(from: Long, to: Long): List<AppUsageTime> = getUsageRanking(from, to)
