package app.ad.hybrid

import a.e.b.b.a.c_2
import a.e.b.b.a.r_2
import a.e.b.b.a.t.j_2
import a.e.b.b.e.a.db
import a.e.b.b.e.a.e5
import a.e.b.b.e.a.ej2
import a.e.b.b.e.a.ik2
import a.e.b.b.e.a.k2
import a.e.b.b.e.a.tk2
import android.os.RemoteException
import android.util.Log
import app.usage.tracker.screen.time.app.OneApplication
import j.b.a.o_2
import m.a.k_2
import m.a.l_2

class AdMobNativeSource(private val unitId: String) : l_2<HybridAd> {
    override fun a(emitter: k_2<HybridAd>) {
        Log.d("AdLoaderTAG", "createAdMobNativeRequestObservable unitId $unitId")

        // Uses the application instance, not a caller context.
        val context = OneApplication.instance()
        o_2.i.b(context, "context cannot be null")
        val builder: tk2 = ik2.j.b.a(context, unitId, db())

        // Content starts as null and is only filled in by AdMobNativeLoadedListener.
        val ad = HybridAd(null, unitId, AdType.NATIVE, LoadState.idle)

        val nativeListener = AdMobNativeLoadedListener(ad, emitter)
        // Each builder step catches RemoteException on its own and only logs it. A failed step
        // here does not stop the later steps or the load.
        try {
            builder.a(e5(nativeListener))
        } catch (e: RemoteException) {
            a.e.b.b.b.k.e.d("Failed to add google native ad listener", e)
        }

        val videoOptionsBuilder = r_2.a_2()
        videoOptionsBuilder.a = true
        val videoOptions = r_2(videoOptionsBuilder, null)
        val nativeOptionsBuilder = a.e.b.b.a.t.c_2.a_2()
        nativeOptionsBuilder.e = videoOptions
        val nativeAdOptions = nativeOptionsBuilder.a()
        try {
            builder.a(k2(nativeAdOptions))
        } catch (e: RemoteException) {
            a.e.b.b.b.k.e.d("Failed to specify native ad options", e)
        }

        val failureListener = AdMobNativeFailureListener(ad, emitter)
        try {
            builder.a(ej2(failureListener))
        } catch (e: RemoteException) {
            a.e.b.b.b.k.e.d("Failed to set AdListener.", e)
        }

        // If building throws RemoteException, loader is null and the `!!` below throws
        // NullPointerException.
        val loader: a.e.b.b.a.d? = try {
            a.e.b.b.a.d(context, builder.E0())
        } catch (e: RemoteException) {
            a.e.b.b.b.k.e.c("Failed to build AdLoader.", e)
            null
        }
        Log.d("AdLoaderTAG", "load for $unitId build")
        loader!!.a(a.e.b.b.a.e.a_2().a())
    }

    /**
     * Stores the loaded object in ad.ad before emitting, so a loaded state always comes with
     * content.
     */
    class AdMobNativeLoadedListener(val ad: HybridAd, val emitter: k_2<HybridAd>) : j_2.a_2 {
        override fun a(p0: j_2?) {
            Log.d("AdLoaderTAG", "ad loaded $p0")
            ad.ad = p0
            ad.eventType = LoadState.loaded
            emitter.a(ad)
        }
    }

    class AdMobNativeFailureListener(val ad: HybridAd, val emitter: k_2<HybridAd>) : c_2() {
        override fun a(p0: Int) {
            ad.ad = null
            ad.eventType = LoadState.failed
            emitter.a(ad)
        }

        override fun b() {
            ad.onImpressed()
        }

        override fun I() {
            ad.onClicked()
        }
    }
}
