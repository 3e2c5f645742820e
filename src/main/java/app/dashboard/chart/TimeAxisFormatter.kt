/*
 * Labels only the exact values 0, 4, 8, 12, 16 and 20; every other value, such as 5 or 4.5, gets
 * an empty label.
 */
package app.dashboard.chart

import com.github.mikephil.charting.formatter.ValueFormatter

class TimeAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return when (value) {
            0f -> "0AM"
            4f -> "4"
            8f -> "8"
            12f -> "12PM"
            16f -> "16"
            20f -> "20"
            else -> ""
        }
    }
}
