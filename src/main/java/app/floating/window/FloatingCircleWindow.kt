/*
 * Runs a draggable floating circle that shows an app's usage time; tapping it shows a CloseWindow
 * that can turn that app's reminder off. onCreate builds the views and wires a touch listener and
 * a click listener that share local flags. The touch listener moves the window and marks a drag
 * once the finger travels more than 10 pixels. On release it snaps to the nearer side edge and
 * saves the position, and the click listener ignores taps that followed a drag. showReminder
 * stores the package and hands the text update to UpdateTimeLambda on the main thread.
 */
package app.floating.window

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.floating.base.FloatingView
import app.usage.settings.AppSettings
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.app.OneApplication
import common.ui.util.ScreenUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

/**
 * 定义悬浮窗口
 */
internal class FloatingCircleWindow(context: Context) : FloatingView(context) {

    lateinit var circleLayout: LinearLayout
    lateinit var text0: TextView
    lateinit var text1: TextView
    /**
     * Created in onCreate; hidden whenever this window hides or a drag starts.
     */
    private lateinit var closeWindow: CloseWindow
    /**
     * Package whose reminder the close window turns off; set by showReminder.
     */
    var reminderPackage: String = ""

    /**
     * 第一次创建时需要设置各种事件
     */
    override fun onCreate() {
        super.onCreate()
        closeWindow = CloseWindow(OneApplication.instance)
        //悬浮窗口左上对齐
        gravity = Gravity.LEFT
        windowGravity = Gravity.LEFT or Gravity.TOP
        rootView = View.inflate(context, R.layout.floating_circle_window, null)
        circleLayout = findView(R.id.circle_layout)
        text0 = findView<TextView>(R.id.floating_text_0)
        text1 = findView<TextView>(R.id.floating_text_1)
        // Both flags are shared by the listeners below. isDragging ignores moves until a DOWN
        // arrives, and isMoved suppresses the click that still fires after a drag because onTouch
        // returns false.
        var isDragging = false
        var isMoved = false
        //设置悬浮窗口可触摸响应
        circleLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //移动后悬浮图标释放，导致了响应事件
                if (isMoved) return
                // Tapping toggles the close window; its handler disables reminders for
                // reminderPackage and hides both windows.
                if (closeWindow.isShowing) {
                    closeWindow.onHide()
                } else {
                    closeWindow.showAt(layoutParams.x, layoutParams.y, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //不再使用提醒功能
                            AppSettings.setAppWarnAllowed(reminderPackage, false)
                            Toast.makeText(v!!.context, R.string.no_longer_remind, Toast.LENGTH_LONG).show()
                            //关闭窗口
                            onHide()
                        }
                    })
                }
            }
        })

        // Offset between the window origin and the finger, so the window keeps its grab point
        // while moving.
        var dragOffset = Pair(0f, 0f)
        val circleBounds = ScreenUtils.screenSize(OneApplication.instance.resources)
        val cSizeInt = ScreenUtils.dp2px(OneApplication.instance.resources, 50f)
        var downPoint = Pair(0f, 0f)
        circleLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when {
                    event.action == MotionEvent.ACTION_DOWN -> {
                        isDragging = true
                        //计算触摸点和自身坐标的差值
                        dragOffset = Pair(layoutParams.x - event.rawX, layoutParams.y - event.rawY)
                        //按下时获取坐标以释放时判断是否为点击事件还是拖动事件
                        downPoint = Pair(event.rawX, event.rawY)
                        isMoved = false
                    }
                    event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL -> {
                        isDragging = false
                        //若当前点击图标的位置距离左边大于宽度的一半，则向右停靠
                        if (layoutParams.x < circleBounds.first / 2) {
                            updatePosition(0, layoutParams.y)
                        } else {
                            updatePosition(circleBounds.first - cSizeInt, layoutParams.y)
                        }
                        //记录当前位置信息
                        AppSettings.setFloatWinPosition(Pair(layoutParams!!.x, layoutParams.y))
                    }
                    event.action == MotionEvent.ACTION_MOVE -> {
                        // A MOVE without an earlier DOWN is left unhandled.
                        if (!isDragging) return false
                        val x = event.rawX + dragOffset.first
                        val y = event.rawY + dragOffset.second
                        //当点击后位置有明显变化，尝试关闭窗口
                        if (Math.abs(downPoint.first - event.rawX) > 10 || Math.abs(
                                downPoint.second - event.rawY
                            ) > 10
                        ) {
                            closeWindow.onHide()
                            isMoved = true
                        }
                        updatePosition(x.toInt(), y.toInt())
                    }
                }
                // Returning false lets the view handle the event too, so the click listener still
                // runs on release.
                return false
            }
        })
    }

    /**
     * 释放资源，回收
     */
    override fun onHide() {
        super.onHide()
        // Also hides the close window so it does not outlive the circle.
        closeWindow.onHide()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Shows the circle for pkg with its usage time, at the saved or default position. Callers may
     * be on any thread: the window is touched on the main thread.
     */
    fun showReminder(pkg: String, usage: Long) {
        reminderPackage = pkg
        // A single item used only to run UpdateTimeLambda on the main thread; errors are dropped.
        Observable.just(0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = IgnoreErrorLambda, onNext = UpdateTimeLambda(this, usage))
    }

    /**
     * 从配置文件获取初使位置，默认位置靠右
     * @return first->x,second->y
     */
    fun loadPosition(): Pair<Int, Int> {
        // Only whether floatWinX is present is checked; once it is saved, both coordinates are
        // read, each defaulting to 0.
        return if (AppSettings.pref.getPref("floatWinX") === null) {
            //默认位置
            val res = OneApplication.instance.resources
            val cBounds = ScreenUtils.screenSize(res)
            val cSizeInt = ScreenUtils.dp2px(res, 50f)
            // Default position: the right edge minus the 50dp circle, two thirds of the way down.
            // A 1080×1920 screen with a 150-pixel circle gives (930, 1280).
            Pair(cBounds.first - cSizeInt, cBounds.second * 2 / 3)
        } else {
            val x = AppSettings.getInt("floatWinX", 0)
            val y = AppSettings.getInt("floatWinY", 0)
            Pair(x, y)
        }
    }

    override fun onError(e: Exception) {}

}
