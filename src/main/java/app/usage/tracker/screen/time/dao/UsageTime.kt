/*
 * Wraps the single usage total returned by the usage queries in UsageMarker.
 */
package app.usage.tracker.screen.time.dao

data class UsageTime(val usage: Long)

