/*
 * Fills the floating circle's two text lines with a usage duration, using at most two units. It
 * then moves the circle back to its saved or default position.
 */
package app.floating.window

import app.usage.tracker.screen.time.app.apps.AppLabels

internal class UpdateTimeLambda(private val window: FloatingCircleWindow, private val usage: Long) :
    (Int) -> Unit {

    /**
     * The Int argument is unused; the text depends only on usage.
     */
    override fun invoke(it: Int) {
        //局部刷新
        window.onResume()
        //格式化out put本分类本时段的使用时间
        val sLabel = AppLabels.s
        val mLabel = AppLabels.m
        val hLabel = AppLabels.h
        //格式化不同单位
        // if t < 60 sec, minutes = 0
        val sec = usage / 1000
        // Example: 3,725,000 ms gives sec 3725, minutes 62, remainderSec 5, remainderMins 2 and
        // hour 1. The text is then 1 with the hour label and 2 with the minute label, and the
        // seconds are dropped.
        val minutes = sec / 60
        val remainderSec = sec % 60
        val remainderMins = minutes % 60
        val hour = minutes / 60
        //格式化输出
        val text = when {
            //超过1小时
            hour > 0 -> {
                when {
                    //有剩余分钟
                    remainderMins > 0 -> {
                        Pair("$hour$hLabel", "$remainderMins$mLabel")
                    }
                    else -> {
                        Pair("$hour$hLabel", "")
                    }
                }
            }

            //超过1分钟
            remainderMins > 0 -> {
                when {
                    //剩余sec，第三行显示
                    remainderSec > 0 -> {
                        Pair("$remainderMins$mLabel", "$remainderSec$sLabel")
                    }

                    else -> {
                        Pair("$remainderMins$mLabel", "")
                    }
                }
            }

            //否则显示sec
            else -> {
                Pair("$remainderSec$sLabel", "")
            }
        }
        //设置文本
        window.text0.text = text.first
        window.text1.text = text.second
        //移动到保存的坐标
        val (x, y) = window.loadPosition()
        window.updatePosition(x, y)
    }
}
