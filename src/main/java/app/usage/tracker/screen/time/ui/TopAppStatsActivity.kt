/*
 * Shows a list of apps for a mode, interval and title taken from the launch intent. The list uses
 * one of two adapters, chosen by mode. onCreate copies interval and mode into the ChartState, then
 * subscribes on the main thread to its usageSubject and screenSubject, and passes their values to
 * consumers built with this activity; both subscriptions live in a CompositeDisposable disposed in
 * onDestroy. While the activity is resumed, a separate subscription maps the dao's latest-event
 * stream on the io scheduler and pushes results to the view model; it is stored on the view model
 * and dropped in onPause. Callers launch it through start, which sets all three extras.
 */
package app.usage.tracker.screen.time.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.R
import app.dashboard.card.AppUsageAdapter
import app.dashboard.card.AppCountAdapter
import app.info.viewmodel.ChartState
import app.info.viewmodel.ErrorLogger
import app.info.viewmodel.ListSubjectPusher
import app.info.viewmodel.UsageEntryMapper
import app.screen.callbacks.TopAppStatsAppsConsumer
import app.screen.callbacks.TopAppStatsErrorLogger
import app.screen.callbacks.TopAppStatsFrequencyConsumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class TopAppStatsActivity : AppCompatActivity() {
    
    private lateinit var title: String
    lateinit var mode: String
    lateinit var interval: String
    /**
     * Both adapters are public and built on every onCreate that gets past the title check, though
     * only one is attached to the list.
     */
    lateinit var adapter: AppUsageAdapter
    lateinit var adapterFreq: AppCountAdapter
    private val disposables = CompositeDisposable()
    private val viewModel = ChartState()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_stats)
        
        // Only title is checked; without it the activity finishes before any lateinit property is
        // assigned.
        if (!intent.hasExtra("title")) {
            finish()
            return
        }

        title = intent.getStringExtra("title")!!
        mode = intent.getStringExtra("mode")!!
        interval = intent.getStringExtra("interval")!!
        
        adapter = AppUsageAdapter(this)
        adapterFreq = AppCountAdapter(this)
        
        viewModel.period = interval
        viewModel.mode = mode
        
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(title)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        
        val recyclerView = findViewById<RecyclerView>(R.id.apps_list)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        
        // Only the exact string "usage" selects the usage adapter; any other mode falls to
        // adapterFreq.
        if (mode == "usage") {
            recyclerView.adapter = adapter
        } else {
            recyclerView.adapter = adapterFreq
        }
        
        // observeOn moves delivery to the main thread before the consumers run, and addTo ties
        // each subscription to disposables so onDestroy ends it.
        viewModel.usageSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = TopAppStatsErrorLogger.forApps, onNext = TopAppStatsAppsConsumer(this))
            .addTo(disposables)
            
        viewModel.screenSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = TopAppStatsErrorLogger.forFrequency, onNext = TopAppStatsFrequencyConsumer(this))
            .addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }
    
    override fun onPause() {
        super.onPause()
        // This stops the dao event stream while paused; clearing the field leaves no stale handle
        // before onResume stores a new subscription.
        viewModel.disposable?.dispose()
        viewModel.disposable = null
    }
    
    override fun onResume() {
        super.onResume()
        // When the view model has no dao, no event stream is started during this resume.
        val currentDao = viewModel.dao
        if (currentDao != null) {
            // Each latest-event emission is mapped on the io scheduler by UsageEntryMapper, which
            // gets both the dao and the view model, and ListSubjectPusher hands the result to the
            // view model; errors go to ErrorLogger.
            viewModel.disposable =
            currentDao.getLatestEventFlowable()
                .observeOn(Schedulers.io())
                .map(UsageEntryMapper(currentDao, viewModel))
                .subscribeBy(onError = ErrorLogger(viewModel), onNext = ListSubjectPusher(viewModel))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    companion object {
        /**
         * Any Throwable from startActivity, such as ActivityNotFoundException, is caught and
         * dropped, so a failed launch does nothing.
         */
        fun start(context: Context, mode: String, interval: String, title: String) {
            val intent = Intent(context, TopAppStatsActivity::class.java).apply {
                putExtra("mode", mode)
                putExtra("interval", interval)
                putExtra("title", title)
            }
            try {
                context.startActivity(intent)
            } catch (e: Throwable) {
                // Launch failures are ignored.
            }
        }
    }
}
