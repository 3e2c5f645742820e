/*
 * An onNext callback; collectUsage is called on whatever thread the stream delivers each value on.
 */
package app.screen.callbacks

import app.usage.collector.UsageCollector

object UsageCollectingConsumer : (Int) -> Unit {

    /**
     * The emitted value is unused, and every emission triggers a usage collection.
     */
    override fun invoke(integer: Int) {
        UsageCollector.collectUsage()
    }
}
