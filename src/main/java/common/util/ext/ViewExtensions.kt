package common.util.ext

import android.view.View
import common.rx.util.DisposableHolder
import io.reactivex.disposables.Disposable

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Keeps the view's space, so the row layout does not shift.
 */
fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * Keeps a subscription that outlives the view it was started from.
 */
fun addToDisposables(disposable: Disposable) {
    DisposableHolder.disposables.add(disposable)
}
