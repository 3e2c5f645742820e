/*
 * Loads ten string resources once, on first use, and hands out one of them at random per call.
 */
package app.usage.tracker.screen.time.app.apps

import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.app.R

import java.util.Collections

object RandomSentence {
    val sentences by lazy {
        listOf(
            R.string.a1,
            R.string.a2,
            R.string.a3,
            R.string.a4,
            R.string.a5,
            R.string.a6,
            R.string.a7,
            R.string.a8,
            R.string.a9,
            R.string.a10
        ).map {
            OneApplication.instance.getString(it)
        }
    }

    fun randomSentence(): String {
        // Shuffles a copy so the cached list keeps its order; each of the ten sentences is equally
        // likely to come first.
        val toMutableList = sentences.toMutableList()
        Collections.shuffle(toMutableList)
        return toMutableList[0]
    }

}
