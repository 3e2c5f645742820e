/*
 * Receives usage-time pairs for the top-apps screen, stores them as the main adapter's items and
 * redraws every row.
 */
package app.screen.callbacks

import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.ui.TopAppStatsActivity

class TopAppStatsAppsConsumer(
    private val activity: TopAppStatsActivity
) : (List<Pair<AppUsageTime, AppInfo?>>) -> Unit {

    override fun invoke(list: List<Pair<AppUsageTime, AppInfo?>>) {
        activity.adapter.items = list
        activity.adapter.notifyDataSetChanged()
    }
}
