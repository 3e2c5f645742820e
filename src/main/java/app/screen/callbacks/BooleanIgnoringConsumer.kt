package app.screen.callbacks

object BooleanIgnoringConsumer : (Boolean) -> Unit {

    /**
     * Accepts any boolean and does nothing, for callers that need a handler.
     */
    override fun invoke(ignored: Boolean) {
    }
}
