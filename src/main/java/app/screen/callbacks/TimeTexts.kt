package app.screen.callbacks

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The short weekday name of this timestamp, e.g. "Mon".
 */
fun Long.weekday(): String = SimpleDateFormat("EEE", Locale.getDefault()).format(Date(this))
