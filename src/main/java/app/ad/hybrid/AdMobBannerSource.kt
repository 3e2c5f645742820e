package app.ad.hybrid

import a.e.b.b.a.c_2
import a.e.b.b.a.e
import a.e.b.b.a.f
import a.e.b.b.a.g
import android.content.Context
import android.util.Log
import m.a.k_2
import m.a.l_2

class AdMobBannerSource(private val context: Context, private val unitId: String) : l_2<HybridAd> {
    override fun a(emitter: k_2<HybridAd>) {
        val adView = g(context)
        val ad = HybridAd(adView, unitId, AdType.NATIVE, LoadState.idle)
        with(adView) {
            adUnitId = unitId
            adSize = f.m
            adListener = AdMobBannerListener(ad, emitter)
            // The unit id, size and listener are all set before loading starts, so no callback can
            // fire before the listener is in place.
            a(e.a_2().a())
        }
    }

    class AdMobBannerListener(private val ad: HybridAd, private val emitter: k_2<HybridAd>) : c_2() {
        override fun d() {
            ad.eventType = LoadState.loaded
            emitter.a(ad)
        }

        override fun a(p0: Int) {
            ad.eventType = LoadState.failed
            emitter.a(ad)
        }

        override fun c() {
            Log.d("AdLoaderTAG", "onAdLeftApplication")
            ad.onClicked()
        }

        override fun b() {
            ad.onImpressed()
        }

        override fun e() {
            Log.d("AdLoaderTAG", "onAdOpened")
        }

        override fun I() {
            ad.onClicked()
        }
    }
}
