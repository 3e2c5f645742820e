/*
 * Passes the date chosen in a DatePickerDialog to the CalendarIcon, as both its current-date value
 * and its displayed date.
 */
package app.floating.calendar

import android.app.DatePickerDialog
import android.util.Log
import android.widget.DatePicker
import app.usage.tracker.screen.time.ui.widget.CalendarIcon
import java.util.Calendar

internal class CalendarDateListener(private val calendarIcon: CalendarIcon) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(picker: DatePicker, year: Int, month: Int, day: Int) {
        Log.d("TAG", "$year $month $day")
        val cal = Calendar.getInstance()
        // Calendar.set(year, month, day), using the picker's zero-based month; the time of day
        // stays at now.
        cal[year, month] = day
        calendarIcon.curDate.value = cal.time
        calendarIcon.setDisplayDate(cal.time)
    }
}
