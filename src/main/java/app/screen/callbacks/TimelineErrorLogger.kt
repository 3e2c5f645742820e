/*
 * Logs a timeline stream error at debug level under the TimelineTAG tag.
 */
package app.screen.callbacks

import android.util.Log

object TimelineErrorLogger: (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Log.d("TimelineTAG", "onError $e")
    }
}
