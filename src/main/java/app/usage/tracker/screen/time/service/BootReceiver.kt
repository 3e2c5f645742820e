/*
 * Reacts only to the boot-completed broadcast by queuing MyIntentService work with an empty
 * intent, which then starts UsageService; other actions are just logged.
 */
package app.usage.tracker.screen.time.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BootReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i("BootReceiver", "onReceive $intent")
            if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
                MyIntentService.enqueueWork(context, Intent())
            }
        }
    }
