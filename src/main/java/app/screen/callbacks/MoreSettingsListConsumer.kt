package app.screen.callbacks

import app.reminder.handler.ReminderHandler
import app.usage.tracker.screen.time.ui.MoreSettingsActivity

/**
 * A settings row is its reminder handler.
 */
typealias MoreSettingItem = ReminderHandler

class MoreSettingsListConsumer(
    private val activity: MoreSettingsActivity
) : (List<MoreSettingItem>) -> Unit {

    /**
     * Replaces the whole settings list, then redraws every row.
     */
    override fun invoke(list: List<MoreSettingItem>) {
        activity.adatper.items = list
        activity.adatper.notifyDataSetChanged()
    }
}
