/*
 * Shows a subclass's rootView as a window above other apps. The base constructor calls onCreate,
 * where the subclass assigns rootView. After that, onResume adds the view with layoutParams,
 * onHide removes it on the main thread, and updatePosition moves it. Because adding and moving
 * share the one layoutParams, a position set while hidden applies at the next onResume. Window
 * manager failures go to onError instead of being thrown.
 */
package app.floating.base

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/**
 * Base of the floating windows: rootView goes into a window over other apps the first time it is
 * shown, and leaves it on hide. onCreate runs once, from the constructor.
 */
abstract class FloatingView(val context: Context) {

    lateinit var rootView: View

    // The gravity a subclass picks for its content; its layout file places the content itself
    var gravity: Int = Gravity.CENTER

    // Gravity of the window on the screen
    var windowGravity: Int = Gravity.LEFT or Gravity.TOP

    val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    val layoutParams = WindowManager.LayoutParams().apply {
        // From Android O on, apps may only add overlays of TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_PHONE.
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // The window takes no key focus, so the app underneath keeps keyboard input. The window
        // may also be placed partly off screen.
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        format = PixelFormat.TRANSLUCENT
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
    }

    /**
     * Volatile because onHide may run on a background thread while onResume runs on the main one.
     */
    @Volatile
    var isShowing = false
        private set

    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // This runs before any subclass property initializers, so a subclass field with an
        // initializer is not yet set inside onCreate.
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
            // Set only after addView succeeds. A failed add leaves the flag false, so a later
            // onResume tries again.
            isShowing = true
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Takes the window out of the window manager. Callers may be on any thread (the usage monitor
     * polls on a background one); the window itself is only touched on the main thread.
     */
    open fun onHide() {
        if (!isShowing) return
        // Cleared before the removal runs, so a second onHide returns early instead of posting
        // another removal.
        isShowing = false
        val remove = Runnable {
            try {
                windowManager.removeViewImmediate(rootView)
            } catch (e: Exception) {
                onError(e)
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) remove.run() else mainHandler.post(remove)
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
