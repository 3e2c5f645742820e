/*
 * Copies foreground app sessions and screen on/off moments from the system usage event log into
 * the event table. Reading starts ten minutes before the last stored event's begin, or thirty days
 * back if none is stored, and runs up to now. Launchers are skipped, and per-package lists of
 * (package, begin, end) triples are flattened, sorted by begin and inserted as AppEvent rows.
 */
package app.usage.collector

import android.app.usage.UsageEvents
import android.content.Intent
import android.util.Log
import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.model.AppDatabase

object UsageCollector {

    fun collectUsage() {
        // 30 days is 2,592,000,000 ms; the 30L keeps the product in Long.
        var last = System.currentTimeMillis() - 30L * 24 * 3600 * 1000
        val overlapWindow = 10 * 60 * 1000 // 10 mins
        val db = AppDatabase.getInstance(OneApplication.instance)
        var lastEvent: AppEvent? = null
        db?.let {
            lastEvent = it.getEventDao()?.getLast()
        }
        lastEvent?.let {
            // Starting 600,000 ms before the last stored begin re-reads events near that boundary.
            last = it.begin - overlapWindow
        }

        val usageStatsProvider = UsageStatsProvider.create(
                OneApplication.instance
        )
        val endTime = System.currentTimeMillis()
        val packageManager = OneApplication.instance.packageManager
        val launcherIntent = Intent(Intent.ACTION_MAIN)
        launcherIntent.addCategory(Intent.CATEGORY_HOME)
        val launcherApps =
            packageManager.queryIntentActivities(launcherIntent, 0).map { it.activityInfo.packageName }
        val events = usageStatsProvider.usageStatsManager.queryEvents(last, endTime)
        val event = UsageEvents.Event()
        val map = LinkedHashMap<String, ArrayList<Triple<String, Long, Long>>>()
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // Packages that answer the home intent are launchers, and their events are dropped.
            if (launcherApps.contains(event.packageName)) {
                continue
            }
            if (event.eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                val list = map[event.packageName]
                list?.let {
                    // Sets the end of the package's latest triple; without an earlier foreground
                    // in this window there is no list and the event is ignored.
                    val last = it.last()
                    it[it.size - 1] = Triple(last.first, last.second, event.timeStamp)
                    map[event.packageName] = list
                }
            } else if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                val list = if (map.containsKey(event.packageName)) map[event.packageName] else java.util.ArrayList()
                list?.let {
                    // End 0 marks a session still open.
                    it.add(Triple(event.packageName, event.timeStamp, 0L))
                    map[event.packageName] = list
                }
            } else if (event.eventType == UsageEvents.Event.SCREEN_INTERACTIVE) {
                // Each screen event replaces the marker's list, so only the latest screen-on and
                // screen-off in the window are kept, each as a 1,000 ms row.
                map["__screen_on"] = arrayListOf(Triple("__screen_on", event.timeStamp, event.timeStamp + 1000))
            } else if (event.eventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE) {
                map["__screen_off"] = arrayListOf(Triple("__screen_off", event.timeStamp, event.timeStamp + 1000))
            }
        }

        val timestampList = ArrayList<Triple<String, Long, Long>>()
        for (value in map.values) {
            timestampList.addAll(value)
        }
        timestampList.sortWith(TimestampComparator.instance)
        val insert = timestampList.map { AppEvent(packageName = it.first, begin = it.second, end = it.third) }.toMutableList()
        // Only the last triple after sorting, if still open, gets the current time as its end.
        if (insert.isNotEmpty()) {
            val last= insert.last()
            if (last.end == 0L) {
                insert[insert.size - 1] = AppEvent(packageName = last.packageName, begin = last.begin, end = System.currentTimeMillis())
            }
        }
        AppDatabase.getInstance(OneApplication.instance)?.getEventDao()?.insertAll(insert)
        Log.d("TAG", insert.toString())
    }
}
