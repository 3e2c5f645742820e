/*
 * Passing this as onError keeps RxJava from raising OnErrorNotImplementedException.
 */
package app.usage.monitor

/**
 * Drops the error without checking, logging or rethrowing it.
 */
object CollectErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
