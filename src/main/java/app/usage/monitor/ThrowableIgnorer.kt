/*
 * Swallows any error; it is used for the delayed usage-reset subscription.
 */
package app.usage.monitor

object ThrowableIgnorer : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
