/*
 * Error callback that logs the throwable under the chart state's tag.
 */
package app.info.viewmodel

import android.util.Log

internal class ErrorLogger(val state: ChartState) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        Log.e(state.TAG, "onError = $e")
    }
}
