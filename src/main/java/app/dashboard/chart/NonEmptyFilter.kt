/*
 * An RxJava predicate that passes an ad only when its unitId is non-empty.
 */
package app.dashboard.chart

import app.ad.hybrid.HybridAd
import io.reactivex.functions.Predicate

object NonEmptyFilter : Predicate<HybridAd> {
    override fun test(ad: HybridAd): Boolean {
        return ad.unitId.isNotEmpty()
    }
}
