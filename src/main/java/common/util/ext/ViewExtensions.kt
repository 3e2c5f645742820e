/*
 * Visibility helpers that use alpha as an on/off mark. show means full opacity, hide means dimmed,
 * and isVisible is true only at exactly alpha 1.
 */
package common.util.ext

import android.view.View
import common.rx.util.DisposableHolder
import io.reactivex.disposables.Disposable

fun View.show() {
    visibility = View.VISIBLE
    alpha = 1f
}

/**
 * Dims the view: it stays on screen and keeps taking taps, so an off toggle can be turned on again.
 */
fun View.hide() {
    visibility = View.VISIBLE
    alpha = 0.3f
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE && alpha == 1f

/**
 * Keeps a subscription that outlives the view it was started from.
 */
fun addToDisposables(disposable: Disposable) {
    DisposableHolder.disposables.add(disposable)
}
