package app.screen.callbacks

/**
 * Swallows errors without any handling.
 */
object IgnoreErrorHandler: (Throwable) -> Unit {
    override fun invoke(e: Throwable) {

    }
}
