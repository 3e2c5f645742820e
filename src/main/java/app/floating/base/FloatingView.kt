package app.floating.base

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/**
 * Base of the floating windows: rootView goes into a window over other apps the first time it is
 * shown, and leaves it on hide. onCreate runs once, from the constructor.
 */
abstract class FloatingView(val context: Context) {

    lateinit var rootView: View

    // Gravity of the content inside the window
    var gravity: Int = Gravity.CENTER

    // Gravity of the window on the screen
    var windowGravity: Int = Gravity.LEFT or Gravity.TOP

    val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    val layoutParams = WindowManager.LayoutParams().apply {
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        format = PixelFormat.TRANSLUCENT
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
    }

    var isShowing = false
        private set

    init {
        onCreate()
    }

    fun <T : View> findView(id: Int): T = rootView.findViewById<T>(id)!!

    /**
     * Called once on construction; subclasses set rootView here.
     */
    open fun onCreate() {}

    /**
     * Shows the window, adding it to the window manager when it is not there yet.
     */
    open fun onResume() {
        rootView.visibility = View.VISIBLE
        if (isShowing) return
        layoutParams.gravity = windowGravity
        try {
            windowManager.addView(rootView, layoutParams)
            isShowing = true
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Takes the window out of the window manager.
     */
    open fun onHide() {
        if (!isShowing) return
        isShowing = false
        try {
            windowManager.removeViewImmediate(rootView)
        } catch (e: Exception) {
            onError(e)
        }
    }

    abstract fun onError(e: Exception)

    /**
     * Moves the window to (x, y), applied at once while it is showing.
     */
    fun updatePosition(x: Int, y: Int) {
        layoutParams.x = x
        layoutParams.y = y
        if (isShowing) {
            windowManager.updateViewLayout(rootView, layoutParams)
        }
    }
}
