/*
 * Contract for dashboard list rows: a view type plus an optional payload.
 */
package app.dashboard.items

import app.dashboard.card.DashboardAdapter

interface DashboardItem {
    fun getType(): DashboardAdapter.ViewType
    fun getData(): Any?
}
