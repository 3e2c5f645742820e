/*
 * Two error callbacks under one log tag. The prefix in each message tells whether the apps stream
 * or the frequency stream failed.
 */
package app.screen.callbacks

import android.util.Log

/**
 * Only logs the error at debug level, one handler per list; nothing is rethrown or shown.
 */
object TopAppStatsErrorLogger {
    val forApps: (Throwable) -> Unit = { e -> Log.d("TopAppStatsTAG", "apps onError $e") }
    val forFrequency: (Throwable) -> Unit = { e -> Log.d("TopAppStatsTAG", "frequency onError $e") }
}
