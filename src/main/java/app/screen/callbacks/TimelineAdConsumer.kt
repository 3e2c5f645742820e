/*
 * Swaps the timeline screen's banner each time a HybridAd arrives. The banner held in
 * activity.adView is removed, its container hidden, and the banner destroyed as either a Google or
 * a Facebook AdView. The new ad is then added and shown.
 */
package app.screen.callbacks

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import app.ad.hybrid.HybridAd
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.ui.UsageTimelineActivity
import com.facebook.ads.AdView

class TimelineAdConsumer(
    private val activity: UsageTimelineActivity
) : (HybridAd) -> Unit {

    override fun invoke(hybridAd: HybridAd) {
        val TAG = "TimelineTAG"
        Log.d(TAG, "onNext $hybridAd")
        val oldAd = activity.adView
        // Removes and destroys the previously shown banner
        if (oldAd != null) {
            val container = activity.findViewById<LinearLayout?>(R.id.adBannerContainer)
            container?.removeView(oldAd)
            container?.visibility = View.GONE
            (oldAd as? com.google.android.gms.ads.AdView)?.destroy()
            (oldAd as? AdView)?.destroy()
        }
        // An ad that is not a View is skipped, so the container stays as the removal step left it.
        val adView = hybridAd.ad as? View
        if (adView != null) {
            val newContainer = activity.findViewById<LinearLayout>(R.id.adBannerContainer)
            newContainer.addView(adView)
            newContainer.visibility = View.VISIBLE
            // Kept so the next arriving ad can remove and destroy this one.
            activity.adView = adView
        }
    }
}
