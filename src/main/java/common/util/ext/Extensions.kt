package common.util.ext

import app.usage.util.DateUtils
import java.util.Calendar
import java.util.Date

object Extensions {

    fun Calendar.getDayTimeRange(date: Date): Pair<Long, Long> = DateUtils.dayRange(this, date)
}
