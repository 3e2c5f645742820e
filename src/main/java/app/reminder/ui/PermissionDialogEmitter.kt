/*
 * Turns a confirm dialog that cannot be cancelled into an Observable source. Each subscription
 * builds and shows a MaterialDialog from the holder's context, using the given title and message
 * resources.
 */
package app.reminder.ui

import app.usage.tracker.screen.time.R
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.callbacks.onDismiss
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Shows a confirm dialog and emits true when the user accepts, false otherwise
class PermissionDialogEmitter(private val holder: AppReminderViewHolder, private val title: Int, private val content: Int) : ObservableOnSubscribe<Boolean> {
	override fun subscribe(emitter: ObservableEmitter<Boolean>) {
		val context = holder.appNameView.context

		MaterialDialog(context).also {
			it.title(res = title)
			it.message(res = content)

			it.positiveButton(R.string.go_to_setting_button) {
				// The dismiss listener is cleared before dismissing, so the onDismiss handler
				// cannot emit a second, false value after this one.
				it.setOnDismissListener(null)
				it.dismiss()
				if (!emitter.isDisposed) {
					emitter.onNext(true)
				}
			}

			it.negativeButton(R.string.cancel) {
				it.setOnDismissListener(null)
				it.dismiss()
				if (!emitter.isDisposed) {
					emitter.onNext(false)
				}
			}

			// Covers any dismissal that does not come from the two buttons; the isDisposed checks
			// avoid emitting to a disposed subscriber.
			it.onDismiss {
				if (!emitter.isDisposed) {
					emitter.onNext(false)
				}
			}

			it.cancelable(false)
			it.show()
		}.also {
			// Recolors both action buttons 100 ms after show, using colors from the holder's
			// resources.
			it.view.postDelayed({
				it.getActionButton(WhichButton.POSITIVE).setTextColor(holder.appNameView.resources.getColor(R.color.accent_color_dark))
				it.getActionButton(WhichButton.NEGATIVE).setTextColor(holder.appNameView.resources.getColor(R.color.background_material_dark))
			}, 100)
		}
	}
}
