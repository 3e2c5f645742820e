package common.util.ext

import app.usage.tracker.screen.time.dao.UsageMarker
import app.usage.util.DateUtils
import java.util.Calendar
import java.util.Date

object Extensions {

    fun Calendar.getDayTimeRange(date: Date): Pair<Long, Long> = DateUtils.dayRange(this, date)

    /**
     * The stored events of this type between from and to, as the DAO orders them.
     */
    fun UsageMarker.getLatestEvent(from: Long, to: Long, type: String) = getEventsForTypes(from, to, type)
}
