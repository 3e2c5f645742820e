/*
 * A stateless onError callback, shared as one instance by every subscriber.
 */
package app.screen.callbacks

object BatteryErrorIgnorer : (Throwable) -> Unit {

    /**
     * Swallows the error, with nothing logged or rethrown.
     */
    override fun invoke(it: Throwable) {
    }
}
