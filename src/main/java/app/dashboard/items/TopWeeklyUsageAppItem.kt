/*
 * Dashboard row of type TOP_WEEKLY_USAGE_APP; each payload entry joins a (start, end) time range
 * with an app usage time and its app info.
 */
package app.dashboard.items

import app.dashboard.card.DashboardAdapter
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.AppUsageTime

class TopWeeklyUsageAppItem(val appData: List<Triple<Pair<Long, Long>, AppUsageTime, AppInfo>>) : DashboardItem {
    override fun getType(): DashboardAdapter.ViewType {
        return DashboardAdapter.ViewType.TOP_WEEKLY_USAGE_APP
    }

    override fun getData() = appData
}
