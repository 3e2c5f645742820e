/*
 * Computes day and week bounds in milliseconds and formats dates. Both range functions move the
 * Calendar passed in and leave it at the end of the range, so a shared Calendar changes with each
 * call.
 */
package app.usage.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * From the first millisecond of date's day to the last one, both inclusive.
     */
    fun dayRange(calendar: Calendar, date: Date): Pair<Long, Long> {
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val start = calendar.timeInMillis
        // Adding a calendar day rather than 24 hours keeps the end correct on days that are 23 or
        // 25 hours long.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        return start to calendar.timeInMillis - 1
    }

    /**
     * The calendar week (from the calendar's first day of the week) that holds date, both ends
     * inclusive.
     */
    fun weekRange(calendar: Calendar, date: Date): Pair<Long, Long> {
        calendar.timeInMillis = dayRange(calendar, date).first
        // Counts the days back to the week's first day, starting from the date's midnight. For
        // example, with Monday (2) as first day and a Sunday (1) date, (1 − 2 + 7) % 7 = 6, so the
        // start moves back six days.
        val daysIntoWeek = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.firstDayOfWeek + 7) % 7
        calendar.add(Calendar.DAY_OF_MONTH, -daysIntoWeek)
        val start = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_MONTH, 7)
        return start to calendar.timeInMillis - 1
    }

    /**
     * Month and day of the timestamp, e.g. "03-14".
     */
    fun formatDay(time: Long): String = SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date(time))
}

/**
 * The day of this date as the settings store it, e.g. "2024-03-14".
 */
fun Date.formatDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(this)
