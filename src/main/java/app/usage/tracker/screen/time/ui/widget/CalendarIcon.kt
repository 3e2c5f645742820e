/*
 * A ConstraintLayout that shows the month abbreviation and day number for the date in curDate.
 * When tapped, it opens a DatePickerDialog seeded from that date, and the pick is handled by a
 * CalendarDateListener given this view.
 */
package app.usage.tracker.screen.time.ui.widget

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.floating.calendar.CalendarDateListener
import app.usage.tracker.screen.time.R
import app.usage.ui.ValueHolder
import java.text.SimpleDateFormat
import java.util.Date

class CalendarIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : 
    ConstraintLayout(context, attrs, defStyleAttr) {
    
    /**
     * Starts at the current time; each click reads it again, so the picker opens on the latest
     * value held.
     */
    val curDate = ValueHolder<Date>(Date())

    // toUpperCase() is deprecated with error level since Kotlin 2.1; it still upper-cases by the
    // default locale as before.
    @Suppress("DEPRECATION_ERROR")
    fun setDisplayDate(date: Date) {
        // The month uses pattern MMM in upper case, and the day uses dd, which is zero-padded, so
        // the fifth shows as 05.
        val monthFormat = SimpleDateFormat("MMM")
        findViewById<TextView>(R.id.month_text).text = monthFormat.format(date).toUpperCase()
        
        val dayFormat = SimpleDateFormat("dd")
        findViewById<TextView>(R.id.date_text).text = dayFormat.format(date)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        
        setOnClickListener {
            val date = curDate.value
            
            // Date.year counts from 1900, hence the added 1900; Date.month is zero-based like the
            // picker's month argument, and Date.date is the day of the month.
            DatePickerDialog(
                context,
                CalendarDateListener(this),
                date.year + 1900,
                date.month,
                date.date
            ).show()
        }
        
        // Children are inflated by this point, so the month and day text views can be found to
        // show the initial date.
        setDisplayDate(curDate.value)
    }
}
