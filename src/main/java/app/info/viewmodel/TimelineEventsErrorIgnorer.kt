/*
 * A single shared instance passed as an Rx onError callback; it keeps no state.
 */
package app.info.viewmodel

internal object TimelineEventsErrorIgnorer : Function1<Throwable, Unit> {
    /**
     * Discards the error without logging it; having onError avoids OnErrorNotImplementedException.
     */
    override fun invoke(error: Throwable) {

    }
}
