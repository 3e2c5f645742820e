/*
 * Dashboard row of type WEEKLY_USAGE_CHART; its payload has the same slot shape as
 * HourlyUsageItem, so the same chart-entry builder accepts it.
 */
package app.dashboard.items

import app.dashboard.card.DashboardAdapter
import app.usage.tracker.screen.time.dao.AppUsageTime

class WeeklyUsageChartItem(val appData: List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>) : DashboardItem {
    override fun getType(): DashboardAdapter.ViewType {
        return DashboardAdapter.ViewType.WEEKLY_USAGE_CHART
    }

    override fun getData(): Any {
        return appData
    }

}
