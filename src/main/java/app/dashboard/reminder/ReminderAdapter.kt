/*
 * Shows a list of ReminderHandler objects in a RecyclerView. Each item's getType ordinal becomes
 * its view type, onCreateViewHolder maps that ordinal back to a ReminderType to choose a holder,
 * and binding is handed to the item itself together with the activity. items is read on every
 * callback, so it should be replaced before the adapter is notified.
 */
package app.dashboard.reminder

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.reminder.handler.ReminderHandler
import app.reminder.ui.AppReminderViewHolder
import app.reminder.ui.DeviceReminderViewHolder
import java.lang.ref.WeakReference

class ReminderAdapter(activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<ReminderHandler> = emptyList()
    var inflater = LayoutInflater.from(activity)
    /**
     * Held weakly so the adapter does not keep a finished activity alive; onBindViewHolder binds
     * nothing once the reference is cleared.
     */
    var activityRef = WeakReference(activity)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Relies on getItemViewType returning a ReminderType ordinal; an out-of-range value
        // throws. Device and app-overall reminders share the device holder.
        return when (ReminderType.values()[viewType]) {
            ReminderType.DEVICE_REMINDER -> DeviceReminderViewHolder.create(parent, inflater)
            ReminderType.APP_OVERALL_REMINDER -> DeviceReminderViewHolder.create(parent, inflater)
            ReminderType.APP_REMINDER -> AppReminderViewHolder.create(parent, inflater)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return item.getType().ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val activity = activityRef.get()
        if (activity != null) {
            val reminder = items[position]
            reminder.bindViewHolder(holder, activity)
        }
    }
}
