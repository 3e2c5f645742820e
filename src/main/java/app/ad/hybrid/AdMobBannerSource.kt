/*
 * Loads one AdMob banner view for a unit and reports its load result as HybridAd events. subscribe
 * builds the AdView, wraps it in an idle HybridAd and attaches AdMobBannerListener. On each load
 * callback the listener sets eventType and re-emits that same HybridAd. The emitter is never
 * completed.
 */
package app.ad.hybrid

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import android.content.Context
import android.util.Log
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class AdMobBannerSource(private val context: Context, private val unitId: String) : ObservableOnSubscribe<HybridAd> {
    override fun subscribe(emitter: ObservableEmitter<HybridAd>) {
        // AdLoader subscribes this source on the main thread, where this view is created.
        val adView = AdView(context)
        val ad = HybridAd(adView, unitId, AdType.NATIVE, LoadState.idle)
        with(adView) {
            adUnitId = unitId
            adSize = AdSize.BANNER
            adListener = AdMobBannerListener(ad, emitter)
            loadAd(AdRequest.Builder().build())
        }
    }

    class AdMobBannerListener(private val ad: HybridAd, private val emitter: ObservableEmitter<HybridAd>) : AdListener() {
        override fun onAdLoaded() {
            ad.eventType = LoadState.loaded
            emitter.onNext(ad)
        }

        /**
         * The error code is ignored; AdLoader turns this failed event into an error and moves on
         * to the next unit.
         */
        override fun onAdFailedToLoad(p0: Int) {
            ad.eventType = LoadState.failed
            emitter.onNext(ad)
        }

        /**
         * Leaving the application and onAdClicked both call ad.onClicked.
         */
        override fun onAdLeftApplication() {
            Log.d("AdLoaderTAG", "onAdLeftApplication")
            ad.onClicked()
        }

        override fun onAdImpression() {
            ad.onImpressed()
        }

        override fun onAdOpened() {
            Log.d("AdLoaderTAG", "onAdOpened")
        }

        override fun onAdClicked() {
            ad.onClicked()
        }
    }
}
