/*
 * Requests one Facebook native ad for a unit and reports the result as HybridAd events, with the
 * same listener pattern as the banner sources. Unlike the AdMob native source, the HybridAd holds
 * the NativeAd from the start and keeps it after an error.
 */
package app.ad.hybrid

import android.util.Log
import app.usage.tracker.screen.time.app.OneApplication
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class FacebookNativeSource(private val unitId: String) : ObservableOnSubscribe<HybridAd> {
    override fun subscribe(emitter: ObservableEmitter<HybridAd>) {
        Log.d("AdLoaderTAG", "createFBNativeRequestObservable unitId $unitId")

        // Built from the application instance, not from a passed Context.
        val fbAd = NativeAd(OneApplication.instance, unitId)
        val ad = HybridAd(fbAd, unitId, AdType.NATIVE, LoadState.idle)
        val nativeConfig = fbAd.buildLoadAdConfig().withAdListener(FacebookNativeListener(ad, emitter)).build()
        fbAd.loadAd(nativeConfig)
    }

    class FacebookNativeListener(private val ad: HybridAd, private val emitter: ObservableEmitter<HybridAd>) : NativeAdListener {
        /**
         * loaded is emitted here, without waiting for onMediaDownloaded, whose callback does
         * nothing.
         */
        override fun onAdLoaded(p0: Ad?) {
            ad.eventType = LoadState.loaded
            emitter.onNext(ad)
        }

        override fun onMediaDownloaded(p0: Ad?) {
        }

        override fun onError(p0: Ad?, p1: AdError?) {
            ad.eventType = LoadState.failed
            emitter.onNext(ad)
        }

        override fun onAdClicked(p0: Ad?) {
            ad.onClicked()
        }

        override fun onLoggingImpression(p0: Ad?) {
            ad.onImpressed()
        }

    }
}
