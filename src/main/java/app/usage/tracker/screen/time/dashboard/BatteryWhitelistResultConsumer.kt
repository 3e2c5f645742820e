package app.usage.tracker.screen.time.dashboard

import app.screen.callbacks.BooleanIgnoringConsumer

/**
 * The exemption request's result needs no handling: the system shows its own prompt.
 */
object BatteryWhitelistResultConsumer {
    val instance: (Boolean) -> Unit = BooleanIgnoringConsumer
}
