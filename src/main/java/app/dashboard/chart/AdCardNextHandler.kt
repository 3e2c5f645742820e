/*
 * Stores each emitted HybridAd as the holder's adSubject value, then gives CardAdPreloader a new
 * notLoaded NATIVE HybridAd.
 */
package app.dashboard.chart

import android.util.Log
import app.ad.hybrid.AdType
import app.ad.hybrid.CardAdPreloader
import app.ad.hybrid.HybridAd
import app.ad.hybrid.LoadState

class AdCardNextHandler(private val viewHolder: AdViewHolder) : (HybridAd) -> Unit {
    override fun invoke(ad: HybridAd) {
        Log.d("MainActivityTAG", "onNext = $ad")
        viewHolder.adSubject.value = ad
        CardAdPreloader.add(HybridAd(null, "", AdType.NATIVE, LoadState.notLoaded))
    }
}
