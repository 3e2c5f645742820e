/*
 * Holds an installed app's ApplicationInfo. The label and package name are read once at
 * construction, so reassigning applicationInfo leaves them unchanged.
 */
package app.usage.tracker.screen.time.dao

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

class AppInfo(var applicationInfo: ApplicationInfo, packageManager: PackageManager) {
    var packageName = applicationInfo.packageName
    var label: CharSequence = applicationInfo.loadLabel(packageManager)
}
