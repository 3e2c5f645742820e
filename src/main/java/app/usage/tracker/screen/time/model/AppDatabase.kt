/*
 * Holds the Room database of AppEvent rows as one shared instance. getInstance builds it lazily
 * under double-checked locking, and setInstance can replace or clear it. Each call to getInstance
 * after a clear builds a fresh database.
 */
package app.usage.tracker.screen.time.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.dao.UsageMarker

/**
 * AppEvent is the only table. Changing it requires raising the version.
 */
@Database(entities = [AppEvent::class], version = 1)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates the implementation of this DAO accessor.
     */
    abstract fun getEventDao(): UsageMarker

    companion object {
        /**
         * Volatile, so a thread reading outside the lock sees a fully built instance.
         */
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase? {
            if (instance == null) {
                synchronized(AppDatabase::class) {
                    val dbName = "appEventsDB"
                    // Checked again under the lock, so two first callers build one database.
                    instance = instance ?: Room.databaseBuilder(
                        context.applicationContext, AppDatabase::class.java,
                        dbName
                    )
                        .build()
                }
            }
            return instance
        }

        /**
         * Passing null makes the next getInstance call build a new database.
         */
        fun setInstance(instance: AppDatabase?) {
            Companion.instance = instance
        }

    }

}
