package app.usage.ui

/**
 * Same as NTuple4 for eight values, with equality and destructuring.
 */
data class NTuple8<out T1, out T2, out T3, out T4, out T5, out T6, out T7, out T8>(
        val t1: T1,
        val t2: T2,
        val t3: T3,
        val t4: T4,
        val t5: T5,
        val t6: T6,
        val t7: T7,
        val t8: T8
)

/**
 * The name the dashboard uses for NTuple8, read as first .. eighth.
 */
typealias Tuple8<T1, T2, T3, T4, T5, T6, T7, T8> = NTuple8<T1, T2, T3, T4, T5, T6, T7, T8>

val <T1> NTuple8<T1, *, *, *, *, *, *, *>.first: T1 get() = t1
val <T2> NTuple8<*, T2, *, *, *, *, *, *>.second: T2 get() = t2
val <T3> NTuple8<*, *, T3, *, *, *, *, *>.third: T3 get() = t3
val <T4> NTuple8<*, *, *, T4, *, *, *, *>.fourth: T4 get() = t4
val <T5> NTuple8<*, *, *, *, T5, *, *, *>.fifth: T5 get() = t5
val <T6> NTuple8<*, *, *, *, *, T6, *, *>.sixth: T6 get() = t6
val <T7> NTuple8<*, *, *, *, *, *, T7, *>.seventh: T7 get() = t7
val <T8> NTuple8<*, *, *, *, *, *, *, T8>.eighth: T8 get() = t8
