/*
 * Requests one AdMob unified native ad through AdLoader.Builder and reports the outcome as
 * HybridAd events. Both listeners share one HybridAd and emitter. The loaded listener stores the
 * SDK ad and emits loaded; the failure listener clears it and emits failed. A builder step that
 * throws RemoteException is logged and skipped, and the load goes ahead with whatever
 * configuration succeeded.
 */
package app.ad.hybrid

import android.os.RemoteException
import android.util.Log
import app.usage.tracker.screen.time.app.OneApplication
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.Objects

class AdMobNativeSource(private val unitId: String) : ObservableOnSubscribe<HybridAd> {
    override fun subscribe(emitter: ObservableEmitter<HybridAd>) {
        Log.d("AdLoaderTAG", "createAdMobNativeRequestObservable unitId $unitId")

        val context = OneApplication.instance
        // A null application instance throws NullPointerException inside subscribe.
        // Observable.create delivers that as onError, so the retry in AdLoader moves on to the
        // next unit.
        Objects.requireNonNull(context, "context cannot be null")
        val builder: AdLoader.Builder = AdLoader.Builder(context, unitId)

        // The SDK ad is only known in the load callback, so the wrapper starts with a null ad.
        val ad = HybridAd(null, unitId, AdType.NATIVE, LoadState.idle)

        val nativeListener = AdMobNativeLoadedListener(ad, emitter)
        try {
            builder.forUnifiedNativeAd(nativeListener)
        } catch (e: RemoteException) {
            Log.w("AdLoaderTAG", "Failed to add google native ad listener", e)
        }

        val videoOptionsBuilder = VideoOptions.Builder()
        // Video assets in the native ad start muted.
        videoOptionsBuilder.setStartMuted(true)
        val videoOptions = videoOptionsBuilder.build()
        val nativeOptionsBuilder = NativeAdOptions.Builder()
        nativeOptionsBuilder.setVideoOptions(videoOptions)
        val nativeAdOptions = nativeOptionsBuilder.build()
        try {
            builder.withNativeAdOptions(nativeAdOptions)
        } catch (e: RemoteException) {
            Log.w("AdLoaderTAG", "Failed to specify native ad options", e)
        }

        val failureListener = AdMobNativeFailureListener(ad, emitter)
        try {
            builder.withAdListener(failureListener)
        } catch (e: RemoteException) {
            Log.w("AdLoaderTAG", "Failed to set AdListener.", e)
        }

        // If build throws, loader is null and the !! below throws inside subscribe. That also
        // becomes onError, and the retry moves on to the next unit.
        val loader: AdLoader? = try {
            builder.build()
        } catch (e: RemoteException) {
            Log.e("AdLoaderTAG", "Failed to build AdLoader.", e)
            null
        }
        Log.d("AdLoaderTAG", "load for $unitId build")
        loader!!.loadAd(AdRequest.Builder().build())
    }

    class AdMobNativeLoadedListener(val ad: HybridAd, val emitter: ObservableEmitter<HybridAd>) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        override fun onUnifiedNativeAdLoaded(p0: UnifiedNativeAd?) {
            Log.d("AdLoaderTAG", "ad loaded $p0")
            ad.ad = p0
            ad.eventType = LoadState.loaded
            emitter.onNext(ad)
        }
    }

    /**
     * Registered through withAdListener, so besides failures it also passes impressions and clicks
     * for the loaded ad to the HybridAd.
     */
    class AdMobNativeFailureListener(val ad: HybridAd, val emitter: ObservableEmitter<HybridAd>) : AdListener() {
        override fun onAdFailedToLoad(p0: Int) {
            ad.ad = null
            ad.eventType = LoadState.failed
            emitter.onNext(ad)
        }

        override fun onAdImpression() {
            ad.onImpressed()
        }

        override fun onAdClicked() {
            ad.onClicked()
        }
    }
}
