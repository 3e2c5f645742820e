/*
 * Shows a target time, formatted with formatDuration, in the app detail screen's target time text
 * view.
 */
package app.screen.callbacks

import android.widget.TextView
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.ui.AppInfoActivity
import common.util.ext.formatDuration

class TargetTimeUpdater(val activity: AppInfoActivity): (Long) -> Unit {
    override fun invoke(t: Long) {
        activity.findViewById<TextView>(R.id.app_target_time).text = t.formatDuration()
    }
}
