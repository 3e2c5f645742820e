package usagetracker.core.app.shared.base.apps

import android.content.pm.ApplicationInfo
import android.widget.ImageView
import app.common.util.ViewUtils

fun ImageView.loadAppIcon(appInfo: ApplicationInfo) = ViewUtils.loadAppIcon(this, appInfo)
