/*
 * A single stateless (Throwable) -> Unit, usable as any subscription's onError.
 */
package app.screen.callbacks

object SettingsErrorIgnorer : (Throwable) -> Unit {
    /**
     * Errors passed here are dropped without logging or rethrowing.
     */
    override fun invoke(it: Throwable) {
    }
}
