/*
 * Dashboard row of type SETTINGS with no payload; getData returns null.
 */
package app.dashboard.items

import app.dashboard.card.DashboardAdapter

class SettingsItem : DashboardItem {
    override fun getType(): DashboardAdapter.ViewType {
        return DashboardAdapter.ViewType.SETTINGS
    }

    override fun getData() = null
}
