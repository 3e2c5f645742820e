/*
 * Each subscription removes the head of the shared list and emits it, so resubscribing after an
 * error moves on to the next unit. An empty list yields one flow_failed marker instead. The
 * emitter is never completed.
 */
package app.ad.hybrid

import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class PendingAdSource(private val ads: MutableList<Observable<HybridAd>>) : ObservableOnSubscribe<Observable<HybridAd>> {
    override fun subscribe(emitter: ObservableEmitter<Observable<HybridAd>>) {
        Log.d("AdLoaderTAG", "consuming mutableList size : ${ads.size}")
        if (ads.isEmpty()) {
            emitter.onNext(Observable.just(HybridAd(null, "", AdType.NATIVE, LoadState.flow_failed)))
        } else {
            val ad = ads.removeAt(0)
            emitter.onNext(ad)
        }
    }
}
