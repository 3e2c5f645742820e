package app.screen.callbacks

import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.ui.MainActivity
import io.reactivex.functions.Function

class PermissionResultMapper(
    private val activity: MainActivity
) : Function<Boolean, Boolean> {

    /**
     * A declined dialog is turned into an error, so the stream ends with it.
     */
    override fun apply(dialogResult: Boolean): Boolean {
        if (!dialogResult) {
            throw Exception(activity.getString(R.string.error_permission_denied))
        }
        return dialogResult
    }
}
