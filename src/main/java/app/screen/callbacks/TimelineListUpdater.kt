package app.screen.callbacks

import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.ui.UsageTimelineActivity

class TimelineListUpdater(val activity: UsageTimelineActivity): (List<Any?>) -> Unit {
    override fun invoke(events: List<Any?>) {
        val adapter = activity.adapter
        // Replaces the whole list, and notifyDataSetChanged redraws every row without diffing.
        // The timeline subject only carries (event, app) pairs.
        @Suppress("UNCHECKED_CAST")
        adapter.items = events as List<Pair<AppEvent, AppInfo?>>
        adapter.notifyDataSetChanged()
    }
}
