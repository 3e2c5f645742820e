package app.usage.permission

import m.a.u.c_2

class OpenUsageSettingsConsumer(private val outer: PermissionManager.UsageAccessRetry) : c_2<Int> {
    /**
     * The value is ignored; each call opens usage settings for outer's activity.
     */
    override fun a(it: Int) {
        PermissionManager.openUsageSettings(outer.activity)
    }
}
