package app.reminder.handler

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.R
import app.dashboard.reminder.ReminderType
import app.reminder.ui.AppItemClickListener
import app.reminder.ui.AppReminderViewHolder
import app.reminder.ui.ToggleClickListener
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.settings.AppSettings
import common.util.ext.formatDuration
import common.util.ext.hide
import common.util.ext.loadIcon
import common.util.ext.show

class AppReminderHandler(val payload: Any?) : ReminderHandler {
	override fun getType(): ReminderType = ReminderType.APP_REMINDER

	override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, activity: Activity) {
		// Holders of any other type are left untouched.
		if (viewHolder is AppReminderViewHolder) {
			// The payload pairs the (possibly missing) app with a time value
			@Suppress("UNCHECKED_CAST")
			val data = payload as Pair<AppInfo?, Long>
			// With no app, packageName falls back to an empty string, so the interval, overuse
			// check and toggle use that key. The name, icon and remove listener then stay cleared.
			viewHolder.appNameView.text = ""
			viewHolder.appIconView.setImageDrawable(null)
			viewHolder.removeButton.setOnClickListener(null)
			val packageName = data.first?.let {
				viewHolder.appNameView.text = it.label
				viewHolder.appIconView.loadIcon(it.applicationInfo)

				viewHolder.removeButton.setOnClickListener(AppItemClickListener(it, viewHolder))

				it.packageName
			} ?: ""

			viewHolder.timeTextView.text = viewHolder.itemView.context.getString(
				R.string.dashboard_reminder_item_time,
				AppSettings.getAppInterval(packageName).formatDuration()
			)

			// The toggle's visibility is the on/off state that ToggleClickListener reads back.
			if (AppSettings.isAppOveruse(packageName)) {
				viewHolder.toggleView.show()
			} else {
				viewHolder.toggleView.hide()
			}

			viewHolder.toggleView.setOnClickListener(ToggleClickListener(viewHolder, packageName, activity))
		}
	}
}
