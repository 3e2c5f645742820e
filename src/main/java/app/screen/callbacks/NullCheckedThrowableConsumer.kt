package app.screen.callbacks

object NullCheckedThrowableConsumer : (Throwable) -> Unit {

    /**
     * Swallows the error, with nothing logged or rethrown.
     */
    override fun invoke(it: Throwable) {
    }

    /**
     * The one instance, under the name MainActivity reads.
     */
    val instance: NullCheckedThrowableConsumer
        get() = this
}
