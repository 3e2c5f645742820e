/*
 * Loads one Facebook Audience Network banner, 50 high, for a unit and reports load results as
 * HybridAd events. The listener is attached through the load config and mutates the one HybridAd
 * wrapping the AdView. It emits that HybridAd on each load or error; clicks and impressions only
 * reach the HybridAd's logging hooks.
 */
package app.ad.hybrid

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class FacebookBannerSource(private val context: Context, private val unitId: String) : ObservableOnSubscribe<HybridAd> {
    override fun subscribe(emitter: ObservableEmitter<HybridAd>) {
        val adView = AdView(context, unitId, AdSize.BANNER_HEIGHT_50)
        val ad = HybridAd(adView, unitId, AdType.NATIVE, LoadState.idle)
        val loadConfig = adView.buildLoadAdConfig().withAdListener(FacebookBannerListener(ad, emitter)).build()
        adView.loadAd(loadConfig)
    }


    class FacebookBannerListener(private val ad: HybridAd, private val emitter: ObservableEmitter<HybridAd>) : AdListener {
        /**
         * Error details are ignored; the failed event makes AdLoader try the next unit.
         */
        override fun onError(p0: Ad?, p1: AdError?) {
            ad.eventType = LoadState.failed
            emitter.onNext(ad)
        }

        override fun onAdLoaded(p0: Ad?) {
            ad.eventType = LoadState.loaded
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
