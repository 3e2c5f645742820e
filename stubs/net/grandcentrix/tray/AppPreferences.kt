// Stand-in for Tray's AppPreferences (not served): a key-value store kept in the host's
// SharedPreferences.
package net.grandcentrix.tray

import android.content.Context
import android.content.SharedPreferences
import java.io.File

class AppPreferences(private val context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun getString(key: String, defValue: String): String? = prefs.getString(key, defValue)

    /** The stored entry for key; null for a key never written. */
    fun getPref(key: String): Any? = prefs.all[key]

    /** Whether the app's data directory, which holds the preferences file, can be written. */
    fun isWritable(): Boolean = File(context.applicationInfo.dataDir).canWrite()

    fun put(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    override fun toString(): String = "AppPreferences(${context.packageName}_preferences)"
}
