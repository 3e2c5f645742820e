/*
 * Combines one UsageTime and one per-app usage list into a Pair as an RxJava BiFunction; it holds
 * no state, so one shared instance serves all callers.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.UsageTime
import io.reactivex.functions.BiFunction

class InfoPairZipper : BiFunction<UsageTime, List<AppUsageTime>, Pair<UsageTime, List<AppUsageTime>>> {
    override fun apply(t1: UsageTime, t2: List<AppUsageTime>): Pair<UsageTime, List<AppUsageTime>> {
        return Pair(t1, t2)
    }

    companion object {
        val instance = InfoPairZipper()
    }
}
