/*
 * A Room entity keyed by packageName plus begin; the nullable id is not part of that key.
 */
package app.usage.tracker.screen.time.dao

import androidx.room.Entity

@Entity(primaryKeys = ["packageName", "begin"])
data class AppEvent(@JvmField val id: Int? = null, @JvmField val packageName: String, @JvmField val begin: Long, @JvmField val end: Long)
