/*
 * Fills a device-wide reminder row from AppSettings. The time text shows the device time target,
 * and the toggle is shown only when the device overuse warning is on. The remove button and the
 * toggle each get a DeviceClickListener, told apart by the numbers 0 and 1.
 */
package app.reminder.handler

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.R
import app.dashboard.reminder.ReminderType
import app.usage.tracker.screen.time.dashboard.reminder.ui.DeviceClickListener
import app.reminder.ui.DeviceReminderViewHolder
import app.usage.settings.AppSettings
import common.util.ext.formatDuration
import common.util.ext.hide
import common.util.ext.show

class DeviceReminderHandler(payload: Any?) : ReminderHandler {
	override fun getType(): ReminderType = ReminderType.DEVICE_REMINDER

	override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, activity: Activity) {
		// Any other holder type is ignored, so a mismatched pairing binds nothing and leaves the
		// row as it was.
		if (viewHolder is DeviceReminderViewHolder) {
			viewHolder.removeButton.setOnClickListener(DeviceClickListener(0, viewHolder))

			viewHolder.timeTextView.text = viewHolder.itemView.context.getString(
				R.string.dashboard_reminder_item_time,
				AppSettings.getDeviceTimeTarget().formatDuration()
			)

			if (AppSettings.isDeviceOverUseWarn()) {
				viewHolder.toggleView.show()
			} else {
				viewHolder.toggleView.hide()
			}

			viewHolder.toggleView.setOnClickListener(DeviceClickListener(1, viewHolder))
		}
	}
}
