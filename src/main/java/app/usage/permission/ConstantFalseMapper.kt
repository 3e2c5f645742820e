package app.usage.permission

import m.a.u.d

object ConstantFalseMapper : d<Int, Boolean> {
    /**
     * Returns false for every input, so the 0 from UsageAccessRetry becomes false.
     */
    override fun a(it: Int): Boolean {
        return false
    }

}
