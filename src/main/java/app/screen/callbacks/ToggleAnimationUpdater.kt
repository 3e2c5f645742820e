/*
 * Shows the on or off state of a toggle on the app detail screen by setting the Lottie animation's
 * progress and the target time text's opacity.
 */
package app.screen.callbacks

import android.widget.TextView
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.ui.AppInfoActivity
import com.airbnb.lottie.LottieAnimationView

class ToggleAnimationUpdater(val activity: AppInfoActivity): (Boolean) -> Unit {
    override fun invoke(toggleOn: Boolean) {
        // When on, the animation is held at 0.7 progress and the text is fully opaque. When off,
        // progress goes back to 0 and the text is dimmed to 0.3.
        if (toggleOn) {
            with(activity) {
                findViewById<LottieAnimationView>(R.id.toggleAnimView).progress = 0.7f
                findViewById<TextView>(R.id.app_target_time).alpha = 1.0f
            }
        } else {
            with(activity) {
                findViewById<LottieAnimationView>(R.id.toggleAnimView).progress = 0f
                findViewById<TextView>(R.id.app_target_time).alpha = 0.3f
            }
        }
    }
}
