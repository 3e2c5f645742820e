package app.common.util.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * This timestamp's time of day as "HH:mm".
 */
fun Long.formatAsHourMinute(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(this))
