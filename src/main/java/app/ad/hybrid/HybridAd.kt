/*
 * Mutable wrapper that sources fill in and re-emit as a load progresses; the impression and click
 * hooks only log.
 */
package app.ad.hybrid

import android.util.Log

class HybridAd(var ad: Any?, var unitId: String, val adType: AdType, var eventType: LoadState) {
    val TAG = "HybridAdTAG"

    fun onImpressed() {
        Log.d(TAG, "onImpressed $unitId")
    }

    fun onClicked() {
        Log.d(TAG, "onClicked $unitId")
    }
}
