/*
 * Wraps a Context and fetches the system UsageStatsManager when constructed; create is a plain
 * factory equivalent to the constructor.
 */
package app.usage.collector

import android.app.usage.UsageStatsManager
import android.content.Context

class UsageStatsProvider(val context: Context) {
    var usageStatsManager: UsageStatsManager =
            context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

    companion object {
        fun create(context: Context): UsageStatsProvider {
            return UsageStatsProvider(context)
        }
    }
}
