package app.screen.callbacks

import app.usage.tracker.screen.time.ui.UsageTimelineActivity

class TimelineListUpdater(val activity: UsageTimelineActivity): (List<Any?>) -> Unit {
    override fun invoke(activities: List<Any?>) {
        val adapter = activity.adapter
        // Replaces the whole list, and notifyDataSetChanged redraws every row without diffing.
        adapter.items = activities
        adapter.notifyDataSetChanged()
    }
}
