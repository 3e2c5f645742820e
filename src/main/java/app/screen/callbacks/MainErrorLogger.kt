/*
 * Logs a stream error at debug level under the MainActivityTAG tag.
 */
package app.screen.callbacks

import android.util.Log

object MainErrorLogger: (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Log.d("MainActivityTAG", "onError $e")
    }
}
