package common.view.util

import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.widget.ImageView

/**
 * The same helpers as app.common.util.ViewUtils, under the name some screens import.
 */
object ViewUtils {
    @JvmStatic
    fun loadAppIcon(imageView: ImageView, appInfo: ApplicationInfo) =
        app.common.util.ViewUtils.loadAppIcon(imageView, appInfo)

    @JvmStatic
    fun formatDuration(millis: Long): String = app.common.util.ViewUtils.formatDuration(millis)

    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Int = app.common.util.ViewUtils.dpToPx(resources, dp)

    @JvmStatic
    fun formatDate(time: Long): String = app.common.util.ViewUtils.formatDate(time)
}
