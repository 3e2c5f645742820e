package app.usage.tracker.screen.time.dao

/**
 * Data class, so events with equal fields, id included, compare equal.
 */
data class AppEvent(val id: Int?, val packageName: String, val begin: Long, val end: Long)
