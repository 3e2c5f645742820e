/*
 * Shows a list built by ReminderAdapter from AppListLoader results. The loader's result-cache
 * subject feeds MoreSettingsListConsumer on the main thread for the life of the activity, while
 * loading runs from onResume to onPause. Activity results are passed to PermissionManager by
 * request code, and start opens the screen from any Context.
 */
package app.usage.tracker.screen.time.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.R
import app.screen.callbacks.MoreSettingsListConsumer
import app.screen.callbacks.SettingsErrorIgnorer
import app.dashboard.reminder.ReminderAdapter
import app.usage.permission.PermissionManager
import app.info.viewmodel.AppListLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_more_settings.*

class MoreSettingsActivity : AppCompatActivity() {

    val viewModel = AppListLoader()
    val disposables = CompositeDisposable()
    // Created in onCreate before the list view receives it.
    lateinit var adapter: ReminderAdapter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is passed on; the result code and data are not read.
        PermissionManager.handlePermissionRequest(requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_settings)
        adapter = ReminderAdapter(this)

        setSupportActionBar(toolbar)

        setting_listview.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        setting_listview.adapter = adapter

        // This subscription lasts from onCreate to onDestroy, longer than each loader run.
        val subscription = viewModel.resultCache.subject.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = SettingsErrorIgnorer,
                onNext = MoreSettingsListConsumer(this)
            )
        subscription.addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onPause() {
        super.onPause()
        // The loader runs only between onResume and onPause, and the handle is cleared so that
        // subscribe can create a new one.
        viewModel.disposable?.dispose()
        viewModel.disposable = null
    }

    override fun onResume() {
        super.onResume()
        // Starts loading each time the screen comes back to the foreground. This pairs with the
        // dispose in onPause.
        viewModel.subscribe()
    }

    companion object {
        /**
         * Any Throwable from startActivity is caught and dropped, so the caller gets no signal
         * when the screen fails to open.
         */
        fun start(context: Context) {
            val intent =
                Intent(context, MoreSettingsActivity::class.java)
            try {
                context.startActivity(intent)
            } catch (e: Throwable) {
            }
        }
    }
}
