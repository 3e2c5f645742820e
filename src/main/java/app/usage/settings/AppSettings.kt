/*
 * A singleton that stores the app's user settings in a Tray AppPreferences instance. It holds a
 * device overuse warning flag and daily target, a check interval per app, warning and notification
 * switches per app, heads-up dates and the float window position. Overused apps and their targets
 * are kept together in one comma-separated string, and changes to that list read it, change it and
 * save it back. The typed put helpers log each write and drop it when the preferences are not
 * writable, while the get helpers return the given default.
 */
package app.usage.settings

import app.usage.tracker.screen.time.app.OneApplication
import app.usage.util.formatDate
import java.util.Date
import net.grandcentrix.tray.AppPreferences
import net.grandcentrix.tray.core.TrayLog

object AppSettings {

    /**
     * Created on first access, so OneApplication.instance must be available by the time any setting
     * is read or written.
     */
    val pref by lazy { AppPreferences(OneApplication.instance) }

    fun setDeviceOverUseWarn(allow: Boolean) = putBoolean("DeviceOverUseWarn", allow)

    /**
     * Defaults to 3,600,000 ms, which is one hour.
     */
    fun getDeviceTimeTarget(): Long = pref.getLong("DeviceTimeTarget", 3600_000L)

    fun getOveruseApps(): List<Pair<String, Long>> {
        val settingsStr = getString("OveruseAppsSetting", "")
        // Splitting an empty string would give one empty item, so the empty case returns early.
        if (settingsStr.isEmpty()) return emptyList()
        // Each item has the form "pkg-ms", so "a.b-60000,c.d-120000" becomes [("a.b", 60000),
        // ("c.d", 120000)].
        return settingsStr.split(",").map { pairStr ->
            val split = pairStr.split("-")
            split[0] to split[1].toLong()
        }
    }

    fun getAppInterval(app: String): Long {
        val intervalKey = "setting_$app"
        // Defaults to 300,000 ms, which is five minutes.
        return pref.getLong(intervalKey, 300_000L)
    }

    fun isAppWarnAllowed(app: String) = getBoolean("appWarnAllowed_$app", true)

    fun isAppOveruse(app: String): Boolean {
        return getOveruseApps().filter { it.first == app }.isNotEmpty()
    }

    fun needsHeadsUpToday(app: String): Boolean {
        // Compares the formatted date strings, so this returns true until markHeadsUpDate runs and
        // becomes true again once the formatted date changes.
        return getString("appHeadsUpDate_$app", "") != Date().formatDate()
    }

    fun markHeadsUpDate(app: String) {
        putString("appHeadsUpDate_$app", Date().formatDate())
    }

    fun setFloatWinPosition(newValue: Pair<Int, Int>) {
        putInt("floatWinX", newValue.first)
        putInt("floatWinY", newValue.second)
    }

    fun isDeviceOverUseWarn() = pref.getBoolean("DeviceOverUseWarn", false)

    fun setAppWarnAllowed(app: String, allow: Boolean) = putBoolean("appWarnAllowed_$app", allow)

    /**
     * 默认为允许显示通知
     */
    fun isAppNotifyAllowed(app: String) = getBoolean("appNotifyAllowed_$app", true)
    fun setAppNotifyAllowed(app: String, allow: Boolean) = putBoolean("appNotifyAllowed_$app", allow)

    // For a package read from an intent extra, which the platform declares nullable.
    @JvmName("setAppNotifyAllowedForExtra")
    fun setAppNotifyAllowed(app: String?, allow: Boolean) = setAppNotifyAllowed(app!!, allow)

    fun removeOveruseApp(app: String) {
        saveOveruseApps(getOveruseApps().filter { it.first != app })
    }

    fun setOveruseApp(app: String, targetMs: Long) {
        // Existing entries for the app are dropped first, so each app appears once and an updated
        // entry moves to the end of the list.
        val mutableList = getOveruseApps().filter { it.first != app }.toMutableList()
        mutableList.add(app to targetMs)
        saveOveruseApps(mutableList)
    }

    fun markHeadsUpToday() {
        // Uses a single key for the whole device, separate from the per-app appHeadsUpDate_ keys.
        putString("HeadsUpDate", Date().formatDate())
    }

    fun setAppInterval(app: String, targetMs: Long) = putLong("setting_$app", targetMs)

    /**
     * 保存app的名字和统计的目标时间
     */
    fun saveOveruseApps(newValue: List<Pair<String, Long>>) {
        // For example, [("a", 60000)] is saved as "a-60000", and an empty list saves "", which
        // getOveruseApps reads back as an empty list.
        putString("OveruseAppsSetting", newValue.joinToString(",") { "${it.first}-${it.second}" })
    }

    fun putBoolean(key: String, v: Boolean) {
        pref.apply {
            // The value is stored only when isWritable() returns true; otherwise the write is dropped
            // without error.
            if (this.isWritable()) {
                TrayLog.v("put '$key=$v' into $this")
                this.put(key, v)
            }
        }
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return pref.getBoolean(key, defValue)
    }

    fun putString(key: String, v: String) {
        pref.apply {
            if (this.isWritable()) {
                TrayLog.v("put '$key=\"$v\"' into $this")
                this.put(key, v)
            }
        }
    }

    fun getString(key: String, defValue: String): String {
        // Falls back to defValue when the stored value comes back null.
        return pref.getString(key, defValue) ?: defValue
    }

    fun putInt(key: String, v: Int) {
        pref.apply {
            if (this.isWritable()) {
                TrayLog.v("put '$key=$v' into $this")
                this.put(key, v)
            }
        }
    }

    fun getInt(key: String, defValue: Int): Int {
        return pref.getInt(key, defValue)
    }

    fun putLong(key: String, v: Long) {
        pref.apply {
            if (this.isWritable()) {
                TrayLog.v("put '$key=$v' into $this")
                this.put(key, v)
            }
        }
    }

}
