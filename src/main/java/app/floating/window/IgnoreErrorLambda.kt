/*
 * Error callback for RxKotlin subscribeBy that discards every Throwable.
 */
package app.floating.window

/**
 * 忽略错误
 */
object IgnoreErrorLambda : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {

    }
}
