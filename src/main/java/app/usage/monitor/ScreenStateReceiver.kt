/*
 * Reacts to screen-off and screen-on broadcasts for the usage service, doing the work on the
 * computation scheduler rather than directly in onReceive. Screen off stops UsageMonitor's
 * tracking streams. Screen on restarts them and, two seconds later, runs AppUsageReset to
 * re-enable warnings and notifications for limited apps. Below Android P each transition is also
 * stored in the event database as a one-second marker row under a reserved package name.
 */
package app.usage.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.model.AppDatabase
import app.usage.tracker.screen.time.service.UsageService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ScreenStateReceiver(private val service: UsageService) : BroadcastReceiver() {
    /**
     * Drops errors from the per-broadcast stream so that a failed handling goes no further.
     */
    object ScreenErrorIgnorer : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        var subscription: Disposable? = null
        // The whole handler runs once per broadcast inside map on a computation thread, which
        // keeps the database inserts off the receiver's thread.
        subscription = Observable.just(0)
                .observeOn(Schedulers.computation())
                .map {
                    Log.i("UsageServiceTAG", "onReceive $intent")

                    when (intent?.action) {
                        Intent.ACTION_SCREEN_OFF -> {
                            Log.d("UsageServiceTAG", "screen off")
                            // The marker is written only below P; checkDeviceUsageTime later reads
                            // the "__screen_on" rows back to get a screen-on time.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                val time = System.currentTimeMillis()
                                val eventDao = AppDatabase.getInstance(service)?.getEventDao()
                                // end holds the event time plus 1,000 ms, so a time of 5,000
                                // stores 6,000.
                                eventDao?.insert(AppEvent(begin = time, packageName = "__screen_off", end = time + 1000L))
                            }
                            UsageMonitor.cancelSubscriptions()
                        }
                        Intent.ACTION_SCREEN_ON -> {
                            Log.d("UsageServiceTAG", "screen on")
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                val time = System.currentTimeMillis()
                                val eventDao = AppDatabase.getInstance(service)?.getEventDao()
                                eventDao?.insert(AppEvent(begin = time, packageName = "__screen_on", end = time + 1000L))
                            }
                            UsageMonitor.startTracking()
                            // Runs after the two-second delay that follows startTracking;
                            // ThrowableIgnorer drops any error from the reset.
                            Observable.just(0)
                                    .delay(2, TimeUnit.SECONDS)
                                    .subscribeBy(onError = ThrowableIgnorer, onNext = AppUsageReset)
                        }
                    }
                    // The one-shot subscription releases itself once the event is handled
                    subscription?.dispose()
                    0
                }
                .subscribeBy(onError = ScreenErrorIgnorer)
    }


}
