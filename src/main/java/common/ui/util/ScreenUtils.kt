/*
 * Display size and dp-to-pixel conversion, both read from the given Resources' display metrics.
 */
package common.ui.util

import android.content.res.Resources

object ScreenUtils {

    /**
     * @return first->width, second->height, in pixels
     */
    fun screenSize(res: Resources): Pair<Int, Int> {
        val dm = res.displayMetrics
        return Pair(dm.widthPixels, dm.heightPixels)
    }

    fun dp2px(res: Resources, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10dp at density
        // 1.75 gives 17.5 + 0.5, so 18.
        return (dp * res.displayMetrics.density + 0.5f).toInt()
    }
}
