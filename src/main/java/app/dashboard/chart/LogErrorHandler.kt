/*
 * An error callback that only logs the Throwable under MainActivityTAG.
 */
package app.dashboard.chart

import android.util.Log

object LogErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Log.d("MainActivityTAG", "onError = $error")
    }
}
