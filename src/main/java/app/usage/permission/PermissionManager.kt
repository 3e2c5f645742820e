/*
 * Checks and requests the usage-access and overlay permissions as RxJava streams.
 * observeUsagePermission reads the usage-stats app-op. When access is denied, it opens the
 * usage-access settings and a guide, then polls on a computation thread until access is allowed
 * and emits true. Overlay and storage results come in through handlePermissionRequest, which
 * pushes them into private subjects that callers of requestOverlayPermission read.
 */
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
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

object PermissionManager {

    object UsageAccessEmitter : ObservableOnSubscribe<Boolean> {
        /**
         * Emits true when the usage-stats mode for this app's uid is MODE_ALLOWED and false for
         * any other mode, and never completes.
         */
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            val context = OneApplication.instance
            val mode = (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.packageName)
            if (mode == AppOpsManager.MODE_ALLOWED) {
                if (!emitter.isDisposed) {
                    emitter.onNext(true)
                }
            } else {
                emitter.onNext(false)
            }
        }
    }


    fun observeUsagePermission(activity: Activity): Observable<Boolean> {

        // The first check runs on the main thread. A false then passes through UsageAccessRetry,
        // which opens the settings, and then OverlayRetryMapper, which polls until access is
        // granted.
        return Observable.create(UsageAccessEmitter).subscribeOn(AndroidSchedulers.mainThread()).flatMap(UsageAccessRetry(activity)).flatMap(OverlayRetryMapper)
    }

    class UsageAccessRetry(val activity: Activity) : Function<Boolean, Observable<Boolean>> {
        override fun apply(it: Boolean): Observable<Boolean> {
            // False starts the settings screen and, after 100 ms, emits false for the next stage;
            // true passes on unchanged.
            return if (!it) {
                // output 0 so OpenUsageSettingsConsumer can consuming it.
                Observable.just(0).doOnNext(OpenUsageSettingsConsumer(this))
                        .delay(100, TimeUnit.MILLISECONDS)
                        .doOnNext(IgnoreIntegerConsumer).map(ConstantFalseMapper)
            } else {
                Observable.just(it)
            }
        }
    }

    /**
     * PublishSubjects replay nothing, so a result pushed before anyone subscribes is lost.
     */
    private val overlayPermissionResult = PublishSubject.create<Boolean>()
    private val storagePermissionResult = PublishSubject.create<Boolean>()

    /**
     * Returns true only for codes 300 and 128, after pushing the freshly read grant state into the
     * matching subject; any other code returns false.
     */
    fun handlePermissionRequest(requestCode: Int): Boolean {
        when (requestCode) {
            // overlay permission request
            300 -> {
                overlayPermissionResult.onNext(PermissionManager.hasOverlayPermission(OneApplication.instance))
                return true
            }
            // external storage permission request
            128 -> {
                val context = OneApplication.instance
                // Below Android M, storage access needs no runtime grant, so true is pushed
                // without a check.
                storagePermissionResult.onNext(
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return true
            }
            else -> return false
        }
    }

    fun openUsageSettings(activity: Activity) {
        val uri = Uri.fromParts("package", OneApplication.instance.packageName, null)
        val intent = Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, uri)
        intent.setComponent(ComponentName("com.android.settings",
                "com.android.settings.Settings\$UsageAccessSettingsActivity"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        UsagePermissionGuideActivity.start(activity)
    }

    object OverlayRetryMapper : Function<Boolean, Observable<Boolean>> {
        override fun apply(it: Boolean): Observable<Boolean> {
            // False runs UsagePermissionCheck, which throws while access is denied. Retry
            // resubscribes up to Long.MAX_VALUE times, so the stream emits true 200 ms after the
            // first check that passes.
            return if (it) {
                Observable.just(true)
            } else {
                Observable.just(0)
                        .observeOn(Schedulers.computation()).map(UsagePermissionCheck).delay(200, TimeUnit.MILLISECONDS)
                        .retry(Long.MAX_VALUE)
            }
        }
    }

    /**
     * Returns true at once if the permission is already granted. Otherwise it starts the overlay
     * settings with code 300 and returns the shared subject delayed by 500 ms, which also carries
     * the results of other overlay requests.
     */
    fun requestOverlayPermission(activity: Activity): Observable<Boolean> {
        if (hasOverlayPermission(activity)) {
            return Observable.just(true)
        }
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                .parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, 300)
        return overlayPermissionResult.delay(500, TimeUnit.MILLISECONDS)
    }

    fun hasOverlayPermission(context: Context): Boolean {
        // Before Android M, overlays need no runtime grant.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            Settings.canDrawOverlays(context)
        }

    }

}
