/*
 * Retry callback that re-runs MainActivity's usage-permission check for this activity.
 */
package app.screen.callbacks

import app.usage.tracker.screen.time.ui.MainActivity

class MainRetryAction(
    private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {
        MainActivity.ensureUsagePermission(activity)
    }
}
