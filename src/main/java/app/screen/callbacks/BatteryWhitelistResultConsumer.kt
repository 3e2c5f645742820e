/*
 * A stateless onNext callback for a Boolean stream, shared as one instance.
 */
package app.screen.callbacks

object BatteryWhitelistResultConsumer : (Boolean) -> Unit {

    /**
     * The exemption request's result needs no handling: the system shows its own prompt.
     */
    override fun invoke(ignored: Boolean) {
    }
}
