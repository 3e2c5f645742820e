/*
 * Reads the usage-stats app-op for this app's uid and returns true when it is MODE_ALLOWED;
 * otherwise it throws the PERMISSION_FAILED Error. The integer input is ignored. The throw is what
 * lets a retry operator poll this check repeatedly until access is granted.
 */
package app.usage.permission

import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import app.usage.tracker.screen.time.app.OneApplication
import io.reactivex.functions.Function

object UsagePermissionCheck : Function<Int, Boolean> {
    override fun apply(it: Int): Boolean {
        val context = OneApplication.instance
        val mode = (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.packageName)
        if (mode != AppOpsManager.MODE_ALLOWED) {
            throw PermissionFailure.PERMISSION_FAILED.createError()
        }
        return true
    }
}
