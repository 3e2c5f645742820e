package app.ad.hybrid

import android.util.Log
import m.a.j_2
import m.a.k_2
import m.a.l_2

/**
 * Each call removes and emits the head of ads, so successive calls walk the sources in configured
 * order. Once the list is empty it emits a flow_failed ad with a blank unit id.
 */
class PendingAdSource(private val ads: MutableList<j_2<HybridAd>>) : l_2<j_2<HybridAd>> {
    override fun a(emitter: k_2<j_2<HybridAd>>) {
        Log.d("AdLoaderTAG", "consuming mutableList size : ${ads.size}")
        if (ads.isEmpty()) {
            emitter.a(j_2.b(HybridAd(null, "", AdType.NATIVE, LoadState.flow_failed)))
        } else {
            val ad = ads.removeAt(0)
            emitter.a(ad)
        }
    }
}
