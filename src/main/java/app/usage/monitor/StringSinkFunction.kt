/*
 * Discards each String it receives; it is the tick stream's onNext.
 */
package app.usage.monitor

object StringSinkFunction : (String) -> Unit {
    override fun invoke(item: String) {

    }
}
