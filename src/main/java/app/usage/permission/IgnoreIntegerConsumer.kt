/*
 * A consumer that accepts an integer and does nothing with it.
 */
package app.usage.permission

import io.reactivex.functions.Consumer

object IgnoreIntegerConsumer : Consumer<Int> {
    override fun accept(it: Int) {

    }
}
