package app.reminder.ui

import android.app.Activity
import android.view.View
import app.usage.settings.AppSettings
import common.util.ext.hide
import common.util.ext.isVisible

class ToggleClickListener(private val holder: AppReminderViewHolder,
                          private val packageName: String,
                          private val activity: Activity) : View.OnClickListener {
	/**
	 * A hidden toggle means off: clicking enables it with the stored
	 * interval, and a visible one is hidden and removed.
	 */
	override fun onClick(view: View) {
		if (!holder.toggleView.isVisible()) {
			holder.enableReminder(packageName, AppSettings.getAppInterval(packageName), activity)
		} else {
			holder.toggleView.hide()
			AppSettings.removeOveruseApp(packageName)
		}
	}
}
