/*
 * Extension forms of two ViewUtils helpers, for calls such as millis.formatDuration().
 */
package common.util.ext

import android.content.pm.ApplicationInfo
import android.widget.ImageView
import app.common.util.ViewUtils

fun ImageView.loadIcon(appInfo: ApplicationInfo) = ViewUtils.loadAppIcon(this, appInfo)

fun Long.formatDuration(): String = ViewUtils.formatDuration(this)
