package app.screen.callbacks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ad.hybrid.CardAdPreloader
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.ui.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Fades the header gradients by the list's total scroll offset. doneFlag is held outside this
 * listener, so the ad preload runs once per flag.
 */
class MainScrollListener(
    private val activity: MainActivity,
    private val doneFlag: Ref.BooleanRef
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        activity.pendingHeight += dy
        // Fades the header gradient out as the list scrolls up
        var alpha: Double = 1.0 - (activity.pendingHeight.toFloat() / activity.gradientHeight)
        // Example: gradientHeight 400 and pendingHeight 100 give alpha 0.75, and the overlay gets
        // 0.45.
        // A fling past the end clears the gradients instead of leaving the last positive alpha.
        alpha = alpha.coerceAtLeast(0.0)
        if (alpha >= 0) {
            activity.findViewById<View>(R.id.background_gradient_view).alpha = alpha.toFloat()
            activity.findViewById<View>(R.id.background_overlay_gradient_view).alpha = alpha.toFloat() * 0.6f
        }
        // Once the gradient is fully hidden, preload the next card ad a single time
        if (!doneFlag.element && alpha <= 0) {
            CardAdPreloader.loadNext()
            doneFlag.element = true
        }
    }
}
