package app.usage.monitor

import app.usage.settings.AppSettings

// Re-enables warnings and notifications for every app with a usage limit
object AppUsageReset : (Int) -> Unit {
    /**
     * The Int argument is ignored. The first element of each overuse entry is the package name.
     */
    override fun invoke(i: Int) {
        val overuseApps = AppSettings.getOveruseApps()
        for (m in overuseApps) {
            AppSettings.setAppWarnAllowed(m.first, true)
            AppSettings.setAppNotifyAllowed(m.first, true)
        }
    }
}
