/*
 * An RxJava predicate that lets through only ads whose eventType is LoadState.loaded.
 */
package app.dashboard.chart

import app.ad.hybrid.HybridAd
import app.ad.hybrid.LoadState
import io.reactivex.functions.Predicate

object LoadedFilter : Predicate<HybridAd> {
    override fun test(ad: HybridAd): Boolean {
        return ad.eventType == LoadState.loaded
    }
}
