/*
 * Sets one activity's status bar colour. ContextCompat.getColor resolves the resource with that
 * activity as its context.
 */
package theme.window.style

import android.app.Activity
import androidx.core.content.ContextCompat
import app.usage.tracker.screen.time.R

object ActivityStyler {

    /**
     * Gives the window's status bar the app's dark primary colour.
     */
    fun apply(activity: Activity) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
    }
}
