/*
 * Orders (package, begin, end) triples by begin time, ascending; equal begins compare equal, and
 * one stateless shared instance is used for sorting.
 */
package app.usage.collector

/**
 * Timestamp comparator
 */
class TimestampComparator : Comparator<Triple<String, Long, Long>> {
    companion object {
        val instance = TimestampComparator()
    }

    override fun compare(o1: Triple<String, Long, Long>, o2: Triple<String, Long, Long>): Int {
        return o1.second.compareTo(o2.second)
    }
}
