/*
 * Rethrows any error handed to it, serving as an Rx onError handler.
 */
package app.usage.monitor

object ErrorRethrower : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        throw error
    }
}
