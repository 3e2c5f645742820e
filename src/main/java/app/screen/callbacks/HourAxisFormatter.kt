/*
 * Labels an hour axis only at the exact values 0, 4, 8, 12, 16 and 20, adding AM to 0 and PM to
 * 12. Every other value gets an empty label.
 */
package app.screen.callbacks

import com.github.mikephil.charting.formatter.ValueFormatter

class HourAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        if (value == 0f) {
            return "0AM"
        } else if (value == 4f) {
            return "4"
        } else if (value == 8f) {
            return "8"
        } else if (value == 12f) {
            return "12PM"
        } else if (value == 16f) {
            return "16"
        } else if (value == 20f) {
            return "20"
        }

        return ""
    }
}
