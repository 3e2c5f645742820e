/*
 * Discards each Long it receives; it is the merge ticker's onNext.
 */
package app.usage.monitor

object LongValueIgnorer : (Long) -> Unit {
    override fun invoke(ignored: Long) {

    }
}
