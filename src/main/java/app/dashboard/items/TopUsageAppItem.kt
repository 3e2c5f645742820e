/*
 * Dashboard row of type TOP_USAGE_APP; its payload pairs each app usage time with app info that is
 * never null here.
 */
package app.dashboard.items

import app.dashboard.card.DashboardAdapter
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.AppUsageTime

class TopUsageAppItem(val apps: List<Pair<AppUsageTime, AppInfo>>) : DashboardItem {
    override fun getType(): DashboardAdapter.ViewType {
        return DashboardAdapter.ViewType.TOP_USAGE_APP
    }

    override fun getData() = apps
}
