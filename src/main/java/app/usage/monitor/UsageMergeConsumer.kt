/*
 * Runs UsageCollector.collectUsage on each tick it receives and ignores the tick value.
 */
package app.usage.monitor

import app.usage.collector.UsageCollector
import io.reactivex.functions.Consumer

object UsageMergeConsumer : Consumer<Long> {
    override fun accept(t: Long?) {
        UsageCollector.collectUsage()
    }
}
