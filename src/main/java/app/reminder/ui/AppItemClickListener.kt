/*
 * When clicked, opens the holder's interval picker for the bound app, built with the clicked
 * view's context.
 */
package app.reminder.ui

import android.view.View
import app.usage.tracker.screen.time.dao.AppInfo

class AppItemClickListener(private val appInfo: AppInfo,
                           private val holder: AppReminderViewHolder) : View.OnClickListener {
	override fun onClick(view: View) {
		holder.showIntervalDialog(view.context, appInfo.packageName)
	}
}
