package app.screen.callbacks

object NullCheckedThrowableConsumer : (Throwable) -> Unit {

    /**
     * Swallows the error, with nothing logged or rethrown.
     */
    override fun invoke(it: Throwable) {
    }
}
