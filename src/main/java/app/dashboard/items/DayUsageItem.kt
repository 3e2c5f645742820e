/*
 * Dashboard row of type DAYUSAGE whose payload is its (startTime, endTime) pair.
 */
package app.dashboard.items

import app.dashboard.card.DashboardAdapter

class DayUsageItem(val startTime: Long, val endTime: Long) : DashboardItem {
    override fun getType(): DashboardAdapter.ViewType {
        return DashboardAdapter.ViewType.DAYUSAGE
    }

    override fun getData() = Pair(startTime, endTime)
}
