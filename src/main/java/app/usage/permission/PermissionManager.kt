package app.usage.permission

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.pemission.UsagePermissionGuideActivity
import java.util.concurrent.TimeUnit
import m.a.j_2
import m.a.k_2
import m.a.l_2
import m.a.u.d
import m.a.z.b

object PermissionManager {

    object UsageAccessEmitter : l_2<Boolean> {
        override fun a(emitter: k_2<Boolean>) {
            val context = OneApplication.INSTANCE
            val mode = (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.packageName)
            // Any other mode, including MODE_DEFAULT, emits false.
            if (mode == AppOpsManager.MODE_ALLOWED) {
                if (!(emitter as m.a.v.e.c.b.a_2<*>).b()) {
                    emitter.a(true)
                }
            } else {
                emitter.a(false)
            }
        }
    }


    fun observeUsagePermission(activity: Activity): j_2<Boolean> {

        return j_2.a(UsageAccessEmitter).b(m.a.r.a.a_2.a()).a(UsageAccessRetry(activity)).a(OverlayRetryMapper)
    }

    class UsageAccessRetry(val activity: Activity) : d<Boolean, j_2<Boolean>> {
        override fun a(it: Boolean): j_2<Boolean> {
            // On false, the result comes from ConstantFalseMapper, so OverlayRetryMapper always
            // takes its recheck branch for it.
            return if (!it) {
                // output 0 so OpenUsageSettingsConsumer can consuming it.
                j_2.b(0).b(OpenUsageSettingsConsumer(this))
                        .a(100, TimeUnit.MILLISECONDS)
                        .b(IgnoreIntegerConsumer).b(ConstantFalseMapper)
            } else {
                j_2.b(it)
            }
        }
    }

    /**
     * Only handlePermissionRequest feeds these: request code 300 feeds the overlay result, and 128
     * feeds the storage result.
     */
    private val overlayPermissionResult = b<Boolean>()
    private val storagePermissionResult = b<Boolean>()

    /**
     * Returns true only for 300 and 128. The grant is re-read from the system, not from the result
     * data.
     */
    fun handlePermissionRequest(requestCode: Int): Boolean {
        when (requestCode) {
            // overlay permission request
            300 -> {
                overlayPermissionResult.a(PermissionManager.hasOverlayPermission(OneApplication.INSTANCE))
                return true
            }
            // external storage permission request
            128 -> {
                val context = OneApplication.INSTANCE
                // Below API 23 (M) storage is granted at install, so it counts as granted without
                // a check.
                storagePermissionResult.a(
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return true
            }
            else -> return false
        }
    }

    fun openUsageSettings(activity: Activity) {
        val uri = Uri.fromParts("package", OneApplication.INSTANCE.packageName, null)
        val intent = Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, uri)
        // Targets the stock Settings activity directly; where that component is absent,
        // startActivity throws ActivityNotFoundException.
        intent.setComponent(ComponentName("com.android.settings",
                "com.android.settings.Settings\$UsageAccessSettingsActivity"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        UsagePermissionGuideActivity.start(activity)
    }

    object OverlayRetryMapper : d<Boolean, j_2<Boolean>> {
        override fun a(it: Boolean): j_2<Boolean> {
            return if (it) {
                j_2.b(true)
            } else {
                // UsagePermissionCheck throws while usage access is still denied, so this branch
                // errors until access is granted.
                j_2.b(0)
                        .a(m.a.y.b.a()).b(UsagePermissionCheck).a(200, TimeUnit.MILLISECONDS)
                        .a(Long.MAX_VALUE)
            }
        }
    }

    fun requestOverlayPermission(activity: Activity): j_2<Boolean> {
        // When overlay drawing is already granted, no settings screen opens and no request 300 is
        // sent.
        if (hasOverlayPermission(activity)) {
            return j_2.b(true)
        }
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                .parse("package:" + activity.packageName))
        // 300 must match the case in handlePermissionRequest, or overlayPermissionResult never
        // receives a value.
        activity.startActivityForResult(intent, 300)
        return overlayPermissionResult.a(500, TimeUnit.MILLISECONDS)
    }

    private fun hasOverlayPermission(context: Context): Boolean {
        // Settings.canDrawOverlays exists only from API 23, so older versions report granted
        // without calling it.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            Settings.canDrawOverlays(context)
        }

    }

}
