package app.usage.ui

/**
 * Positional holder; data class supplies equals, hashCode and destructuring.
 */
data class NTuple4<out T1, out T2, out T3, out T4>(
        val t1: T1,
        val t2: T2,
        val t3: T3,
        val t4: T4
) {
    val _1: T1 get() = t1
    val _2: T2 get() = t2
    val _3: T3 get() = t3
    val _4: T4 get() = t4
}

/**
 * The name the screens use for NTuple4, read as _1 .. _4.
 */
typealias Tuple4<T1, T2, T3, T4> = NTuple4<T1, T2, T3, T4>
