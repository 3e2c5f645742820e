/*
 * Holds one app reminder row and runs its two actions: enabling a reminder and choosing its
 * interval. When overlay permission is already held, enableReminder stores the app's interval
 * through AppSettings at once. Otherwise it chains a confirm dialog, the system overlay request
 * and the final store on the main thread. showIntervalDialog lists fixed durations in a
 * TargetDateAdapter and refreshes the time text after a pick.
 */
package app.reminder.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.R
import app.dashboard.card.TargetDateAdapter
import app.usage.permission.PermissionManager
import app.usage.settings.AppSettings
import common.util.ext.addToDisposables
import common.util.ext.formatDuration
import common.util.ext.show
import com.airbnb.lottie.LottieAnimationView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy

class AppReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	val appNameView = itemView.findViewById<TextView>(R.id.title)
	val appIconView = itemView.findViewById<ImageView>(R.id.icon)
	val toggleView = itemView.findViewById<LottieAnimationView>(R.id.toggle_btn)
	val removeButton = itemView.findViewById<LinearLayout>(R.id.remove_btn)
	val timeTextView = itemView.findViewById<TextView>(R.id.remind_time)

	/**
	 * Each new holder starts with the toggle shown; binding later hides it when the app is not
	 * marked as overused.
	 */
	init {
		toggleView.show()
	}

	fun enableReminder(packageName: String, interval: Long, activity: Activity) {
		if (PermissionManager.hasOverlayPermission(appNameView.context)) {
			AppSettings.setOveruseApp(packageName, interval)
			toggleView.show()
		} else {
			// Ask for the overlay permission first, then enable the reminder
			addToDisposables(

				Observable.create(PermissionDialogEmitter(this, R.string.overlay_permission_title, R.string.overlay_permission_msg))
					.subscribeOn(AndroidSchedulers.mainThread())
					.map {
						// A declined dialog becomes an error, so the overlay request is skipped
						// and onError shows the rejected toast.
						if (!it) {
							throw Exception(appNameView.resources.getString(R.string.permission_rejected))
						} else {
							it
						}
					}
					.flatMap(PermissionResultMapper(activity))
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeBy(
						onError = {
							Toast.makeText(appNameView.context, R.string.permission_rejected, Toast.LENGTH_SHORT).show()
						},
						onNext = {
							if (!it) {
								// A false result from the overlay request stops here, before the
								// interval is stored.
								throw Exception(appNameView.resources.getString(R.string.permission_rejected))
							}

							AppSettings.setOveruseApp(packageName, interval)
							toggleView.show()
						}
					)
			)
		}
	}

	/**
	 * Ignores its input, which is always true here because the map throws on false, and returns
	 * the overlay permission request for the activity.
	 */
	class PermissionResultMapper(private val activity: Activity) : Function<Boolean, Observable<Boolean>> {
		override fun apply(it: Boolean): Observable<Boolean> {
			return PermissionManager.requestOverlayPermission(activity)
		}
	}

	fun showIntervalDialog(context: Context, packageName: String) {
		val adapter = TargetDateAdapter(context)
		MaterialDialog(context).let {
			it.customListAdapter(adapter)

			// The callback takes no value: it rereads the app's interval from AppSettings to
			// refresh the text, then cancels the dialog.
			adapter.onSelected = {
				timeTextView.text = itemView.context.getString(
					R.string.dashboard_reminder_item_time,
					AppSettings.getAppInterval(packageName).formatDuration()
				)
				it.cancel()
			}
			it.show()
		}

		// Offered durations in milliseconds, from 2 minutes up to 7 hours: 5-minute steps to an
		// hour, then 10-minute steps to 2 hours, then 30-minute steps. For example, 150 * 60 *
		// 1000 is 9,000,000 ms, which is 2.5 hours.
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

		// The package name is passed after the list is set; notifyDataSetChanged then redraws the
		// list of the dialog that is already shown.
		adapter.setPackageName(packageName)
		adapter.notifyDataSetChanged()
	}

	companion object {
		/**
		 * Inflates the row without attaching it, since RecyclerView adds the row itself.
		 */
		fun create(parent: ViewGroup, inflater: LayoutInflater): RecyclerView.ViewHolder {
			return AppReminderViewHolder(inflater.inflate(R.layout.dashboard_remind_item, parent, false))
		}
	}
}
