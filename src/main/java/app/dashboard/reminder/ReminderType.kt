/*
 * Reminder kinds; their ordinal order is the adapter's view type, so reordering changes the
 * mapping.
 */
package app.dashboard.reminder

enum class ReminderType {
    DEVICE_REMINDER,
    APP_OVERALL_REMINDER,
    APP_REMINDER
}
