package app.usage.ui

/**
 * Swallows every throwable, so failures passed here leave no trace.
 */
object ErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        //nothing to do
    }
}
