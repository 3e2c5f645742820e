/*
 * Replaces the settings adapter's reminder list with the received one and redraws every row via
 * notifyDataSetChanged.
 */
package app.screen.callbacks

import app.reminder.handler.ReminderHandler
import app.usage.tracker.screen.time.ui.MoreSettingsActivity

class MoreSettingsListConsumer(
    private val activity: MoreSettingsActivity
) : (List<ReminderHandler>) -> Unit {

    override fun invoke(list: List<ReminderHandler>) {
        activity.adapter.items = list
        activity.adapter.notifyDataSetChanged()
    }
}
