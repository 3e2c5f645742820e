/*
 * Maps any integer to false, which ends the usage-settings retry branch with a denied result.
 */
package app.usage.permission

import io.reactivex.functions.Function

object ConstantFalseMapper : Function<Int, Boolean> {
    override fun apply(it: Int): Boolean {
        return false
    }

}
