/*
 * Acts as an RxJava Function step that ignores its boolean input. On Android 6.0 (API 23) and
 * later it opens the system request to exempt a fixed package from battery optimizations, started
 * for a result with request code 1. In every case it emits true so the chain continues.
 */
package app.screen.callbacks

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import app.usage.tracker.screen.time.ui.MainActivity
import io.reactivex.Observable
import io.reactivex.functions.Function

class BatteryOptimizationRequest(
    private val activity: MainActivity,
    private val powerManager: PowerManager
) : Function<Boolean, Observable<Boolean>> {

    override fun apply(granted: Boolean): Observable<Boolean> {
        // Asks the system to exempt the app from battery optimizations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val packageName = "app.usage.tracker.screen.time"
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:$packageName")
            activity.startActivityForResult(intent, 1)
        }
        return Observable.just(true)
    }
}
