/*
 * Pairs a package name with a usage time in the ranking queries.
 */
package app.usage.tracker.screen.time.dao

data class AppUsageTime(val packageName: String, val time: Long)
