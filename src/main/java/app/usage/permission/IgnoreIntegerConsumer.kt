package app.usage.permission

import m.a.u.c_2

object IgnoreIntegerConsumer : c_2<Int> {
    /**
     * Has no effect for any input value, zero included.
     */
    override fun a(it: Int) {

    }
}
