/*
 * Dashboard row of type TOP_FREQUENT_APP; its payload pairs each package usage entry with app info
 * that may be null.
 */
package app.dashboard.items

import app.dashboard.card.DashboardAdapter
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.PackageUsage

class TopFrequentAppItem(val apps: List<Pair<PackageUsage, AppInfo?>>) : DashboardItem {
    override fun getType(): DashboardAdapter.ViewType {
        return DashboardAdapter.ViewType.TOP_FREQUENT_APP
    }

    override fun getData() = apps
}
