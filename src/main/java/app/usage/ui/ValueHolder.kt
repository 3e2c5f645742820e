package app.usage.ui

import m.a.z.a_2

class ValueHolder<T>(initial: T) {
    @get:Synchronized
    @set:Synchronized
    var value: T = initial
        set(v) {
            field = v
            // Each set pushes the new value to subject; a null value throws after field is already
            // assigned.
            subject.a(field!!)
        }
        get() {
            return field
        }

    /**
     * The subject starts with the same initial value as the field.
     */
    val subject = a_2<T>(initial)

}
