/*
 * Maps a triggering app event to a ranking for the current day or week and ignores the event's
 * contents. ChartState's period picks the range, and its mode picks between the usage-time and
 * usage-count queries. Each row is paired with its app, and the two screen marker packages are
 * removed.
 */
package app.info.viewmodel

import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.UsageMarker
import app.usage.util.DateUtils
import io.reactivex.functions.Function
import java.util.Calendar
import java.util.Date

internal class UsageEntryMapper(val dao: UsageMarker, val state: ChartState)
    : Function<AppEvent, List<Pair<*, AppInfo?>>> {
    override fun apply(t: AppEvent): List<Pair<*, AppInfo?>> {
        // Both ranges are computed from the current time, not from the event's time.
        var range = DateUtils.dayRange(Calendar.getInstance(), Date())
        if (state.period == "weekly") {
            range = DateUtils.weekRange(Calendar.getInstance(), Date())
        }
        val begin = range.first
        val to = range.second
        // The limit of 100 applies before filtering, so fewer than 100 rows can come back when
        // screen markers are among them.
        return if (state.mode == "usage") dao.getUsageRanking(begin, to, limit = 100)
                .filterNot { it.packageName == "__screen_on" || it.packageName == "__screen_off" }
                .map {
                    val app = AppRepository.findApp(it.packageName)
                    Pair(it, app)
                } else dao.getUsageCountRanking(begin, to, limit = 100)
                .filterNot { it.packageName == "__screen_on" || it.packageName == "__screen_off" }
                .map {
                    val app = AppRepository.findApp(it.packageName)
                    Pair(it, app)
                }
    }
}
