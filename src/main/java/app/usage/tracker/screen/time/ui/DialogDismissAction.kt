/*
 * Runs when a target time is picked in the dialog: it reloads the stored interval for the
 * activity's package into appOveruseHintTime, then cancels the dialog.
 */
package app.usage.tracker.screen.time.ui

import com.afollestad.materialdialogs.MaterialDialog
import app.dashboard.card.TargetDateAdapter
import app.usage.settings.AppSettings

internal class DialogDismissAction(private val dialog: MaterialDialog,
                                   private val activity: AppInfoActivity,
                                   private val adapter: TargetDateAdapter) : () -> Unit {
    override fun invoke() {
        activity.appOveruseHintTime.value = AppSettings.getAppInterval(activity.appPackage)
        dialog.cancel()
    }
}
