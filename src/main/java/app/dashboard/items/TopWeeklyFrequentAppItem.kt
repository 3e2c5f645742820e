/*
 * Dashboard row of type TOP_WEEKLY_FREQUENT_APP; each payload entry joins a (start, end) time
 * range with a package usage and its app info.
 */
package app.dashboard.items

import app.dashboard.card.DashboardAdapter
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.PackageUsage

class TopWeeklyFrequentAppItem(val appData: List<Triple<Pair<Long, Long>, PackageUsage, AppInfo>>) : DashboardItem {
    override fun getType(): DashboardAdapter.ViewType {
        return DashboardAdapter.ViewType.TOP_WEEKLY_FREQUENT_APP
    }

    override fun getData() = appData
}
