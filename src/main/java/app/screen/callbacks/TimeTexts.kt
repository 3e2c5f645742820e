package app.screen.callbacks

import common.util.ext.formatDuration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A duration in milliseconds as the app writes durations everywhere else.
 */
fun Long.readableTime(): String = formatDuration().toString()

/**
 * The short weekday name of this timestamp, e.g. "Mon".
 */
fun Long.weekday(): String = SimpleDateFormat("EEE", Locale.getDefault()).format(Date(this))
