/*
 * Holds a value behind synchronized accessors and pushes each assignment to a BehaviorSubject, so
 * subscribers get the latest value first.
 */
package app.usage.ui

import io.reactivex.subjects.BehaviorSubject

class ValueHolder<T>(initial: T) {
    @get:Synchronized
    @set:Synchronized
    var value: T = initial
        set(v) {
            field = v
            // The !! throws when null is assigned, and in that case the subject emits nothing even
            // though the field has already changed.
            subject.onNext(field!!)
        }
        get() {
            return field
        }

    val subject: BehaviorSubject<T> = BehaviorSubject.createDefault<T>(initial)
}
