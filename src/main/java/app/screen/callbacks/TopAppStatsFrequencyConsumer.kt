/*
 * Frequency counterpart: package-usage pairs replace the items of adapterFreq, a separate adapter
 * from the time list, and notifyDataSetChanged redraws it.
 */
package app.screen.callbacks

import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.PackageUsage
import app.usage.tracker.screen.time.ui.TopAppStatsActivity

class TopAppStatsFrequencyConsumer(
    private val activity: TopAppStatsActivity
) : (List<Pair<PackageUsage, AppInfo?>>) -> Unit {

    override fun invoke(list: List<Pair<PackageUsage, AppInfo?>>) {
        activity.adapterFreq.items = list
        activity.adapterFreq.notifyDataSetChanged()
    }
}
