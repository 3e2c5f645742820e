/*
 * Does nothing; it is passed as the tick subscription's onComplete.
 */
package app.usage.monitor

object UnitSupplier : () -> Unit {
    override fun invoke() {

    }
}
