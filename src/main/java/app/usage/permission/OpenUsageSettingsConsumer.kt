/*
 * Opens the usage-access settings screen for the retry's activity each time an integer arrives.
 */
package app.usage.permission

import io.reactivex.functions.Consumer

class OpenUsageSettingsConsumer(private val outer: PermissionManager.UsageAccessRetry) : Consumer<Int> {
    override fun accept(it: Int) {
        PermissionManager.openUsageSettings(outer.activity)
    }
}
