/*
 * A process-wide CompositeDisposable, plus an extension that adds any Disposable to it.
 */
package common.rx.util

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps the app-wide subscriptions that belong to no screen.
 */
object DisposableHolder {
    val disposables = CompositeDisposable()
}

fun Disposable.trackDisposable() {
    DisposableHolder.disposables.add(this)
}
