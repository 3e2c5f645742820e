/*
 * Binds one reminder row: getType names its kind, and bindViewHolder fills a matching holder.
 */
package app.reminder.handler

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.reminder.ReminderType

interface ReminderHandler {
	fun getType(): ReminderType
	fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, activity: Activity)
}
