/*
 * Checks the event DAO's queries and insert rules against a Room database that UsageCollector
 * fills from events put into the shadow UsageStatsManager. Each test clears AppDatabase's held
 * instance first, so getInstance builds one for that test, and expects an empty table. Blocking
 * Room calls go through off() to one worker thread, while Flowable queries are read with
 * blockingFirst on the test thread. After each test the database is closed and the instance
 * cleared again.
 */
package app.usage.tracker.screen.time.dao

import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import app.usage.collector.UsageCollector
import app.usage.tracker.screen.time.model.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppEventDaoTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so after a reset the DAO of the current database is
     * used, not one of a closed instance.
     */
    private val dao: UsageMarker get() = AppDatabase.getInstance(app)!!.getEventDao()
    /**
     * One thread, so Room calls run one at a time in submission order.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * An hour back, so every recorded event, the last at t + 300 000 ms, lies in the past.
     */
    private val t = System.currentTimeMillis() - 3_600_000

    // Room refuses the main thread; the app queries from background threads too.
    private fun <T> off(block: () -> T): T = worker.submit(Callable(block)).get(10, TimeUnit.SECONDS)

    @Before
    fun reset() = AppDatabase.setInstance(null)

    @After
    fun close() {
        off { AppDatabase.getInstance(app)!!.close() }
        AppDatabase.setInstance(null)
        worker.shutdown()
    }

    /** What the system reports; collect() stores it through UsageCollector's list insert. */
    private fun record() {
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        usage.addEvent("com.a", t, Event.ACTIVITY_RESUMED)
        usage.addEvent("com.a", t + 60_000, Event.ACTIVITY_PAUSED)
        // Falls inside com.a's first session, which runs from t to t + 60 000.
        usage.addEvent("android", t + 50_000, Event.SCREEN_INTERACTIVE)
        usage.addEvent("com.b", t + 100_000, Event.ACTIVITY_RESUMED)
        usage.addEvent("com.b", t + 160_000, Event.ACTIVITY_PAUSED)
        usage.addEvent("com.a", t + 200_000, Event.ACTIVITY_RESUMED)
        usage.addEvent("com.a", t + 230_000, Event.ACTIVITY_PAUSED)
        usage.addEvent("com.d", t + 250_000, Event.ACTIVITY_RESUMED) // never closed: end 0
        usage.addEvent("com.c", t + 300_000, Event.ACTIVITY_RESUMED) // last: closed at collection
    }

    private fun collect() = off { UsageCollector.collectUsage() }

    @Test
    fun collectedEventsComeBackThroughEachCallerQuery() {
        record()
        collect()
        val to = t + 200_000 // inclusive: com.a's second session begins exactly here
        off {
            assertEquals("com.c", dao.getLast()!!.packageName)
            // end 0 (com.d) is left out of sums, counts and the timeline.
            assertEquals(60_000L + 1_000 + 60_000 + 30_000, dao.getTotalUsage(t, to).usage)
            assertEquals(90_000L, dao.getTotalUsageForPackage(t, to, "com.a").usage)
            assertEquals(listOf(AppUsageTime("com.a", 90_000), AppUsageTime("com.b", 60_000), AppUsageTime("__screen_on", 1_000)),
                    dao.getUsageRanking(t, to))
            assertEquals(listOf(AppUsageTime("com.a", 90_000)), dao.getUsageRanking(t, to, limit = 1))
            // One millisecond less leaves out the session beginning at to, so only the first 60
            // 000 remains.
            assertEquals(listOf(AppUsageTime("com.a", 60_000)), dao.getUsageRankingForPackage(t, to - 1, "com.a"))
            val launches = dao.getUsageCountRanking(t, to, limit = 100).map { it.packageName to it.time }
            assertEquals("com.a" to 2L, launches[0])
            // com.b and the screen-on row tie at one launch each, so their order is not fixed and
            // they are compared as a set.
            assertEquals(setOf("com.b" to 1L, "__screen_on" to 1L), launches.drop(1).toSet())
            assertEquals(launches, dao.getUsageCountRanking(t, to).map { it.packageName to it.time })
            assertEquals(listOf("__screen_on" to 1L), dao.getUsageCountRankingForPackage(t, to, "__screen_on").map { it.packageName to it.time })
            assertEquals(listOf(t + 50_000), dao.getEventsForTypes(t, to, "__screen_on").map { it.begin })
        }
        // These Flowable queries run outside off(); blockingFirst waits for the first emission.
        assertEquals(90_000L, dao.getUsage(t, to, "com.a").blockingFirst().usage)
        assertEquals(151_000L, dao.usageQuery(t, to).blockingFirst().usage)
        assertEquals(listOf(AppUsageTime("com.a", 90_000)), dao.observeUsageRanking(t, to, 1).blockingFirst())
        assertEquals("com.c", dao.getLatestEventFlowable().blockingFirst().packageName)
        val timeline = dao.getTimelineEventsFlowable().blockingFirst().map { it.packageName }
        // Newest begin first: t + 300 000, t + 200 000, t + 100 000, t + 50 000 and t. com.d, at t
        // + 250 000, is absent.
        assertEquals(listOf("com.c", "com.a", "com.b", "__screen_on", "com.a"), timeline)
    }

    @Test
    fun sameStartReplacesTheRowAndAnEmptyTableGivesNullOrEmpty() {
        off {
            assertNull(dao.getLast())
            // An empty table sums to 0, not to null.
            assertEquals(0L, dao.getTotalUsage(0, Long.MAX_VALUE).usage)
            assertTrue(dao.getUsageRanking(0, Long.MAX_VALUE).isEmpty())
            assertTrue(dao.getUsageCountRankingForPackage(0, Long.MAX_VALUE, "__screen_on").isEmpty())
            assertTrue(dao.getEventsForTypes(0, Long.MAX_VALUE, "__screen_on").isEmpty())
            // ScreenStateReceiver's single insert (below Android P), twice on the same start.
            dao.insert(AppEvent(begin = t, packageName = "__screen_on", end = t + 1_000L))
            dao.insert(AppEvent(begin = t, packageName = "__screen_on", end = t + 5_000L))
            // com.a shares the start t but keeps its own row, so a replacement also needs the same
            // package.
            dao.insertAll(listOf(AppEvent(packageName = "com.a", begin = t, end = t + 10L)))
        }
        // Both rows begin at t, so they are sorted by package, and '_' sorts before 'c'.
        val rows = dao.getTimelineEventsFlowable().blockingFirst().sortedBy { it.packageName }
        assertEquals(listOf("__screen_on" to t + 5_000, "com.a" to t + 10L), rows.map { it.packageName to it.end })
        // Collecting replaces com.a's row at t; collecting again re-reads the same events and adds no rows.
        record()
        collect()
        val first = dao.getTimelineEventsFlowable().blockingFirst()
        // The collected session replaced the inserted row's end, t + 10, with t + 60 000.
        assertEquals(t + 60_000, first.single { it.packageName == "com.a" && it.begin == t }.end)
        collect()
        assertEquals(first.size, dao.getTimelineEventsFlowable().blockingFirst().size)
    }
}
