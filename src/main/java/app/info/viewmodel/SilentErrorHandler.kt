/*
 * Error callback that drops the throwable; AppListLoader.subscribe passes it as onError.
 */
package app.info.viewmodel

internal object SilentErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {

    }
}
