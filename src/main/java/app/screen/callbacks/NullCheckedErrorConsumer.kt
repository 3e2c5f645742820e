package app.screen.callbacks

object NullCheckedErrorConsumer : (Throwable) -> Unit {
    /**
     * Errors passed here are dropped without logging or rethrowing.
     */
    override fun invoke(it: Throwable) {
    }
}
