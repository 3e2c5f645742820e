/*
 * Dashboard row of type HOURLY_USAGE_CHART; getData returns the slot list as given, each slot a
 * time pair, a string and an app usage list.
 */
package app.dashboard.items

import app.dashboard.card.DashboardAdapter
import app.usage.tracker.screen.time.dao.AppUsageTime

class HourlyUsageItem(val appData: List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>) : DashboardItem {
    override fun getType(): DashboardAdapter.ViewType {
        return DashboardAdapter.ViewType.HOURLY_USAGE_CHART
    }

    override fun getData(): Any {
        return appData
    }
}
