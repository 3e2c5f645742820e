/*
 * Two (Throwable) -> Unit values under one debug tag; each message's prefix names the stream that
 * failed.
 */
package app.usage.tracker.screen.time.ui

import android.util.Log

/**
 * The error handlers of MainActivity's subscriptions: each logs the error; the stream ends there.
 */
object RxErrorHandlers {
    private const val TAG = "MainActivityTAG"

    val usageStatsError: (Throwable) -> Unit = { Log.d(TAG, "usage stats onError $it") }

    val curDateError: (Throwable) -> Unit = { Log.d(TAG, "current date onError $it") }
}
