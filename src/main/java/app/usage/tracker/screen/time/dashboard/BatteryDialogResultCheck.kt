package app.usage.tracker.screen.time.dashboard

import app.screen.callbacks.PermissionResultMapper

/**
 * The battery dialog's answer: a refusal becomes an error, so no exemption is requested.
 */
typealias BatteryDialogResultCheck = PermissionResultMapper
