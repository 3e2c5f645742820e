/*
 * Runs queued work in the background with a JobIntentService. Every enqueue shares job id 1, and
 * each job ignores its intent and makes sure UsageService is running.
 */
package app.usage.tracker.screen.time.service

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService

class MyIntentService : JobIntentService() {

    companion object {

        /**
         * Every enqueue for this service must use the same id, so it is kept in one place.
         */
        fun getJobId(): Int {
            return 1
        }

        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(
                context, MyIntentService::class.java,
                getJobId(), intent
            )
        }

    }

    override fun onHandleWork(intent: Intent) {
        Log.i("BootReceiver", " starting service")
        UsageService.startServiceIfNotRunning(applicationContext)
    }


}
