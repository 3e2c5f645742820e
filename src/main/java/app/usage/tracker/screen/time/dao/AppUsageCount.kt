package app.usage.tracker.screen.time.dao

/**
 * A package with the number of its recorded rows in time, as the count queries read it; callers
 * get it as a PackageUsage.
 */
class AppUsageCount(val packageName: String, val time: Long)
