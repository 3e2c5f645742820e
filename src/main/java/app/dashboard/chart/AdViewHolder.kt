/*
 * Per-row state for an ad card: the two ad containers found in the item view, the ad currently
 * rendered, and a value holder that starts with a notLoaded NATIVE HybridAd.
 */
package app.dashboard.chart

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.ad.hybrid.AdType
import app.ad.hybrid.HybridAd
import app.ad.hybrid.LoadState
import app.usage.ui.ValueHolder
import io.reactivex.disposables.Disposable

class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var disposable : Disposable? = null
    /**
     * AdBindHandler reads this to tear down the previous ad and sets it after each render.
     */
    var boundAd: HybridAd? = null
    val tag : String = "AdCardTAG"
    val fbContainer = itemView.findViewById<LinearLayout>(R.id.fb_ad)
    val admobContainer = itemView.findViewById<LinearLayout>(R.id.admob_ad)
    val adSubject = ValueHolder(HybridAd(null, "", AdType.NATIVE, LoadState.notLoaded))

}
