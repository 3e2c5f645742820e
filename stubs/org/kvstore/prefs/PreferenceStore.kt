// Stand-in for the preferences library AppSettings was built on (not served): a key-value store kept
// in the host's SharedPreferences.
package org.kvstore.prefs

import android.content.Context
import android.content.SharedPreferences
import java.io.File

class PreferenceStore(private val context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun get(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun get(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun get(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun get(key: String, defValue: String): String? = prefs.getString(key, defValue)

    /** Every stored entry by key; a key never written is absent. */
    fun getAll(): Map<String, *> = prefs.all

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

    override fun toString(): String = "PreferenceStore(${context.packageName}_preferences)"
}
