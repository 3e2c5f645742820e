/*
 * Turns the loaded usage tuple into the main screen's card list through
 * MainActivity.buildCardList, installs it in the adapter, redraws it and then shows the header
 * gradient.
 */
package app.screen.callbacks

import android.view.View
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.dao.UsageTime
import app.usage.tracker.screen.time.ui.MainActivity
import app.usage.ui.Tuple8
import com.airbnb.lottie.LottieAnimationView

class UsageListConsumer(
    private val activity: MainActivity
) : (Tuple8<UsageTime, *, *, *, *, *, *, *>) -> Unit {

    override fun invoke(usageData: Tuple8<UsageTime, *, *, *, *, *, *, *>) {
        val list = MainActivity.buildCardList(activity, usageData)

        activity.adapter.items = list
        activity.adapter.notifyDataSetChanged()

        activity.findViewById<View>(R.id.background_gradient_view).visibility = View.VISIBLE

        // The loading animation is hidden only when the first element's usage is above zero; with
        // zero usage it stays as it was.
        if (usageData.component1().usage > 0) {
            activity.findViewById<LottieAnimationView>(R.id.loadingAnimView).visibility = View.GONE
        }
    }
}
