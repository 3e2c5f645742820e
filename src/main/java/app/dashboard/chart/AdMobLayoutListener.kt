/*
 * Sizes the AdMob media view once its width is known: its height becomes width times 0.5225,
 * truncated, so a 1000-pixel-wide view gets 522. The listener then unregisters itself, so it acts
 * on one layout pass only.
 */
package app.dashboard.chart

import android.util.Log
import android.view.ViewTreeObserver
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class AdMobLayoutListener(private val holder: AdViewHolder, private val adView: UnifiedNativeAdView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val width = adView.mediaView.width
        val layoutParams = adView.mediaView.layoutParams
        layoutParams.height = (width * .5225).toInt()
        Log.d(holder.tag, "layout listener w: $width h: ${layoutParams.height}")
        adView.mediaView.layoutParams = layoutParams
        adView.mediaView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
