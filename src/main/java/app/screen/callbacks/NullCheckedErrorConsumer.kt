package app.screen.callbacks

object NullCheckedErrorConsumer : (Throwable) -> Unit {
    val instance: NullCheckedErrorConsumer get() = this

    /**
     * Errors passed here are dropped without logging or rethrowing.
     */
    override fun invoke(it: Throwable) {
    }
}
