/*
 * Holds the device-wide reminder row and its interval picker, which mirrors the app picker but
 * refreshes the text from the device time target. The toggle is shown as soon as the holder is
 * built. showIntervalDialog opens a MaterialDialog over a TargetDateAdapter, then fills the
 * adapter with durations.
 */
package app.reminder.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.R
import app.dashboard.card.TargetDateAdapter
import app.usage.settings.AppSettings
import common.util.ext.formatDuration
import common.util.ext.show
import com.airbnb.lottie.LottieAnimationView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter

class DeviceReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	val toggleView = itemView.findViewById<LottieAnimationView>(R.id.toggle_btn)
	val removeButton = itemView.findViewById<LinearLayout>(R.id.remove_btn)
	val timeTextView = itemView.findViewById<TextView>(R.id.remind_time)

	init {
		toggleView.show()
	}

	fun showIntervalDialog(context: Context) {
		val adapter = TargetDateAdapter(context)
		MaterialDialog(context).let {
			it.customListAdapter(adapter)
			// On a pick, the text is rebuilt from AppSettings.getDeviceTimeTarget and the dialog
			// is cancelled.
			adapter.onSelected = {
				timeTextView.text = itemView.context.getString(
					R.string.dashboard_reminder_item_time,
					AppSettings.getDeviceTimeTarget().formatDuration()
				)
				it.cancel()
			}
			it.show()
		}

		// These are the same 29 durations as the app picker, from 2 minutes up to 7 hours, in
		// milliseconds.
		adapter.setDates(listOf(
			2 * 60 * 1000L,
			5 * 60 * 1000L,
			10 * 60 * 1000L,
			15 * 60 * 1000L,
			20 * 60 * 1000L,
			25 * 60 * 1000L,
			30 * 60 * 1000L,
			35 * 60 * 1000L,
			40 * 60 * 1000L,
			45 * 60 * 1000L,
			50 * 60 * 1000L,
			55 * 60 * 1000L,
			1 * 60 * 60 * 1000L,
			70 * 60 * 1000L,
			80 * 60 * 1000L,
			90 * 60 * 1000L,
			100 * 60 * 1000L,
			110 * 60 * 1000L,
			2 * 60 * 60 * 1000L,
			150 * 60 * 1000L,
			3 * 60 * 60 * 1000L,
			210 * 60 * 1000L,
			4 * 60 * 60 * 1000L,
			270 * 60 * 1000L,
			5 * 60 * 60 * 1000L,
			330 * 60 * 1000L,
			6 * 60 * 60 * 1000L,
			390 * 60 * 1000L,
			7 * 60 * 60 * 1000L
		))

		// Passes an empty package name where the app picker passes a real one;
		// notifyDataSetChanged then redraws the list that is already shown.
		adapter.setPackageName("")
		adapter.notifyDataSetChanged()
	}

	companion object {
		fun create(parent: ViewGroup, inflater: LayoutInflater): RecyclerView.ViewHolder {
			return DeviceReminderViewHolder(inflater.inflate(R.layout.dashboard_remind_device_item, parent, false))
		}
	}
}
