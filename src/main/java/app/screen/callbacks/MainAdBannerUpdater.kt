/*
 * Swaps the banner in the main screen's ad container when a HybridAd arrives. Any banner stored in
 * activity.adBannerView is removed, the container is hidden and the old view is destroyed. Then,
 * if the new ad is a View, it is added, the container is shown, and the view is stored for the
 * next swap.
 */
package app.screen.callbacks

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import app.ad.hybrid.HybridAd
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.ui.MainActivity
import com.facebook.ads.AdView

class MainAdBannerUpdater(val activity: MainActivity): (HybridAd) -> Unit {
    override fun invoke(hybridAd: HybridAd) {
        Log.d("MainActivityTAG", "onNext $hybridAd")
        val oldAd = activity.adBannerView
        if (oldAd != null) {
            val container = activity.findViewById<LinearLayout>(R.id.adBannerContainer)
            (oldAd as? View).run {
                container?.removeView(oldAd)
                container?.visibility = View.GONE
                (oldAd as? com.google.android.gms.ads.AdView)?.destroy()
                (oldAd as? AdView)?.destroy()
            }

        }
        (hybridAd.ad as? View)?.run {
            val container = activity.findViewById<LinearLayout>(R.id.adBannerContainer)
            container.addView(this)
            container.visibility = View.VISIBLE
            activity.adBannerView = this
        }
    }
}
