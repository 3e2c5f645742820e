/*
 * Stores the chosen date as the view model's lastUpdated, then refreshes using it.
 */
package app.screen.callbacks

import app.usage.tracker.screen.time.ui.MainActivity
import java.util.Date

class DateSelectedConsumer(
    private val activity: MainActivity
) : (Date) -> Unit {

    override fun invoke(date: Date) {
        activity.viewModel.lastUpdated = date
        activity.viewModel.refresh()
    }
}
