/*
 * An Rx map step on the dialog's answer. True passes through; false throws with the localized
 * permission-denied text, so the stream ends in its error handler.
 */
package app.screen.callbacks

import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.ui.MainActivity
import io.reactivex.functions.Function

class BatteryDialogResultCheck(
    private val activity: MainActivity
) : Function<Boolean, Boolean> {

    /**
     * A declined battery dialog is turned into an error, so no exemption is requested.
     */
    override fun apply(dialogResult: Boolean): Boolean {
        if (!dialogResult) {
            throw Exception(activity.getString(R.string.error_permission_denied))
        }
        return dialogResult
    }
}
