package app.dashboard.card

import android.view.View

import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.ui.AppInfoActivity

/**
 * Opens AppInfoActivity for the package of the given AppInfo.
 */
class AppInfoClickListener2(val appInfo: AppInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        AppInfoActivity.start(v.context, appInfo.packageName)
    }
}
