package app.usage.tracker.screen.time.dao

typealias UsageSummary = UsageTime

/**
 * Data class wrapping one Long; instances with equal usage compare equal.
 */
data class UsageTime(val usage: Long)
{
    val total: Long
        get() = usage
}
