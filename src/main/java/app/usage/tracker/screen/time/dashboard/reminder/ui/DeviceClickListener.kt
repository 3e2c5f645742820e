/*
 * One listener class serves two views of a device reminder row, told apart by which. Any value
 * other than 0 acts as the toggle.
 */
package app.usage.tracker.screen.time.dashboard.reminder.ui

import android.view.View
import app.reminder.ui.DeviceReminderViewHolder
import app.usage.settings.AppSettings
import common.util.ext.hide
import common.util.ext.isVisible
import common.util.ext.show

class DeviceClickListener(private val which: Int,
                          private val holder: DeviceReminderViewHolder) : View.OnClickListener {
	/**
	 * which 0 is the remove button, which opens the device interval picker; which 1 is the toggle,
	 * whose visibility is the device warning's on/off state.
	 */
	override fun onClick(view: View) {
		// The toggle's state is read from how it looks. isVisible is true only at full opacity, so
		// a dimmed toggle counts as off and a tap turns it on.
		if (which == 0) {
			holder.showIntervalDialog(view.context)
		} else if (!holder.toggleView.isVisible()) {
			holder.toggleView.show()
			AppSettings.setDeviceOverUseWarn(true)
		} else {
			holder.toggleView.hide()
			AppSettings.setDeviceOverUseWarn(false)
		}
	}
}
