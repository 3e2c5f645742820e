/*
 * Logs any error under the holder's tag and takes no other action.
 */
package app.dashboard.chart

import android.util.Log

class AdErrorHandler(private val holder: AdViewHolder) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Log.d(holder.tag, "onError $error")
    }
}
