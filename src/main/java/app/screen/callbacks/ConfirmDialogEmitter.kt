/*
 * Wraps a MaterialDialog as an Observable source. Each subscription shows a new dialog with the
 * given title and message, then emits true for OK and false for Cancel or any other dismissal. The
 * button handlers clear the dismiss listener before they dismiss, so the onDismiss handler cannot
 * emit a second value. Every emission checks isDisposed first.
 */
package app.screen.callbacks

import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.ui.AppInfoActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.callbacks.onDismiss
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Shows a confirmation dialog and emits true for the positive button, false otherwise.
 */
class ConfirmDialogEmitter(val activity: AppInfoActivity, val titleResId: Int, val messageResId: Int): ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val dialog = MaterialDialog(activity)
        dialog.title(res = titleResId)
        dialog.message(messageResId)
        dialog.positiveButton(R.string.ok) {
            it.setOnDismissListener(null)
            it.dismiss()
            if (!emitter.isDisposed) {
                emitter.onNext(true)
            }
        }
        dialog.negativeButton(R.string.cancel) {
            it.setOnDismissListener(null)
            it.dismiss()
            if (!emitter.isDisposed) {
                emitter.onNext(false)
            }
        }
        dialog.onDismiss {
            if (!emitter.isDisposed) {
                emitter.onNext(false)
            }
        }
        // With auto dismiss off, the buttons close the dialog only through their own dismiss()
        // calls.
        dialog.noAutoDismiss()
        // Disposing the subscription dismisses the dialog. Its onDismiss handler then sees
        // isDisposed and emits nothing.
        dialog.show()
        // Disposing the subscription, as when the activity finishes, dismisses the dialog.
        emitter.setCancellable { dialog.dismiss() }
        dialog.view.postDelayed({
            val positiveButton = dialog.getActionButton(WhichButton.POSITIVE)
            positiveButton.setTextColor(activity.resources.getColor(R.color.colorPrimary))
            val negativeButton = dialog.getActionButton(WhichButton.NEGATIVE)
            negativeButton.setTextColor(activity.resources.getColor(R.color.colorAccent))
        }, 100)
    }
}
