/*
 * Sets the Facebook media view's height to 0.5225 times its width after layout. The listener
 * removes itself only once the view's height no longer exceeds that target; otherwise it stays and
 * applies the height again on the next layout pass.
 */
package app.dashboard.chart

import android.util.Log
import android.view.ViewTreeObserver
import com.facebook.ads.MediaView

class FacebookLayoutListener(private val holder: AdViewHolder, private val adView: MediaView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val width = adView.width
        val layoutParams = adView.layoutParams
        layoutParams.height = (width * .5225).toInt()
        Log.d(holder.tag, "layout listener w: $width h: ${layoutParams.height}")
        adView.layoutParams = layoutParams
        if (adView.height > layoutParams.height) {
            return
        }
        adView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
