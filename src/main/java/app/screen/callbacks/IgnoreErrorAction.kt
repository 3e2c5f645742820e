package app.screen.callbacks

/**
 * Swallows errors without any handling.
 */
object IgnoreErrorAction: (Throwable) -> Unit {
    /**
     * Empty body: errors are dropped, neither logged nor rethrown.
     */
    override fun invoke(e: Throwable) {}
}
