/*
 * Shows a small overlay beside the floating circle that offers to stop its reminder. onCreate
 * inflates the layout and gives it a click listener that only swallows taps. showAt then swaps in
 * a listener that hides the view before calling the caller's handler, resumes the window and moves
 * it next to the given point.
 */
package app.floating.window

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.floating.base.FloatingView
import app.usage.tracker.screen.time.R
import common.ui.util.ScreenUtils
import common.view.setup.ViewSetup

/**
 * 关闭提醒窗口
 * */
internal class CloseWindow(context: Context) : FloatingView(context) {

    //提醒文本
    lateinit var closeText: TextView

    //提醒窗口布局
    lateinit var circleLayout: LinearLayout

    override fun onCreate() {
        super.onCreate()
        gravity = Gravity.LEFT
        windowGravity = Gravity.LEFT or Gravity.TOP
        ViewSetup.init(context)
        rootView = View.inflate(context, R.layout.floating_close_window, null)
        circleLayout = findView(R.id.circle_layout)
        closeText = findView(R.id.floating_text_close)
        //禁止继续事件传到下面的布局
        circleLayout.setOnClickListener(NoOpClickListener)
    }

    override fun onHide() {
        super.onHide()
    }

    override fun onError(e: Exception) {
        TODO("not implemented")
    }

    fun showAt(x: Int, y: Int, handler: View.OnClickListener) {
        //当前window的x，y坐标背离屏幕边界的最短距离
        var dm = 0
        // The side depends on which half of the screen x is in. On a 1080-pixel-wide screen, x =
        // 100 is below 540, so the window shifts right by 45dp; x = 900 shifts it left by 40dp.
        if (x < ScreenUtils.screenSize(closeText.resources).first / 2){
            dm = ScreenUtils.dp2px(closeText.resources, 45f)
        }else{
            dm = -ScreenUtils.dp2px(closeText.resources, 40f)
        }
        // Each call replaces the earlier listener, so only the latest handler runs.
        circleLayout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //窗体不可见，需要将其彻底隐藏，否则，阻塞了后面的touch事件
                rootView?.visibility = View.INVISIBLE
                handler.onClick(v)
            }
        })
        onResume()
        //图标需要在icon的移动窗口中心
        layoutParams.apply {
            this.x = x + dm//layout在中间，icon 40dp。
            this.y = y
        }
        // Pushes the changed layoutParams for rootView to the window manager.
        windowManager.updateViewLayout(rootView, layoutParams)
    }


    /**
     * 创建一个空实现，欺骗系统，吞噬掉不重要的事件
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            Log.i("AbsFloatBase", "-")
        }
    }
}
