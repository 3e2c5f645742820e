/*
 * An RxJava Function that returns its Tuple4 argument unchanged, for use wherever a mapper is
 * required.
 */
package app.screen.callbacks

import app.usage.ui.Tuple4
import io.reactivex.functions.Function

object IdentityMapper: Function<Tuple4<Any?, Any?, Any?, Any?>, Tuple4<Any?, Any?, Any?, Any?>> {
    override fun apply(it: Tuple4<Any?, Any?, Any?, Any?>): Tuple4<Any?, Any?, Any?, Any?> {
        return it
    }
}
