/*
 * Error callback that drops the throwable; UsageLoader.refresh passes it as onError.
 */
package app.info.viewmodel

internal object IgnoreErrorConsumer : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {

    }
}
