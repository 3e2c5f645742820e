/*
 * Shows a timeline list of app events and, when one loads, a banner ad. onCreate attaches a
 * HistoryAdapter to the list, then subscribes on the main thread to AdLoader's banner stream and
 * to the AppEventSource subject, passing values to consumers built with this activity; both
 * subscriptions sit in disposables. Between onResume and onPause, a separate subscription maps the
 * dao's timeline events through AppInfoMapper and publishes them to the view model, and the handle
 * is kept on viewModel.disposable. onDestroy disposes the activity subscriptions and tears down
 * whatever view adView holds.
 */
package app.usage.tracker.screen.time.ui

import com.google.android.gms.ads.AdView as BannerAdView
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.R
import app.ad.hybrid.AdLoader
import app.ad.hybrid.AdUnitConfig
import app.dashboard.card.HistoryAdapter
import app.info.viewmodel.AppEventSource
import app.info.viewmodel.AppInfoMapper
import app.info.viewmodel.ListPublisher
import app.info.viewmodel.TimelineEventsErrorIgnorer
import app.screen.callbacks.IgnoreErrorAction
import app.screen.callbacks.TimelineAdConsumer
import app.screen.callbacks.TimelineErrorLogger
import app.screen.callbacks.TimelineListUpdater
import com.facebook.ads.AdView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class UsageTimelineActivity : AppCompatActivity() {
    
    private val disposables = CompositeDisposable()
    /**
     * Public and nullable; onDestroy detaches it from adBannerContainer and destroys it if it is
     * one of the two ad SDK view types.
     */
    var adView: View? = null
    
    lateinit var adapter: HistoryAdapter
    private val viewModel = AppEventSource()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_timeline)
        
        adapter = HistoryAdapter(this)
        
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        
        val recyclerView = findViewById<RecyclerView>(R.id.timeline_list)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        
        // AdLoader gets the configured banner ids; its results are delivered on the main thread to
        // TimelineAdConsumer, and errors go to TimelineErrorLogger.
        AdLoader.loadAds(this, AdUnitConfig.bannerIds)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = TimelineErrorLogger, onNext = TimelineAdConsumer(this))
            .addTo(disposables)
        
        // Subject errors go to IgnoreErrorAction; list updates reach TimelineListUpdater on the
        // main thread.
        viewModel.subject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = IgnoreErrorAction, onNext = TimelineListUpdater(this))
            .addTo(disposables)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Subscriptions are disposed before the ad is torn down, so the ad and list consumers
        // receive nothing once teardown begins.
        disposables.dispose()
        
        // Detach and release the banner ad, if one was shown.
        adView?.let { ad ->
            val adContainer: ViewGroup? = findViewById<LinearLayout>(R.id.adBannerContainer)
            // The container is looked up by id and may be absent, so both calls are null-safe;
            // once the ad is removed, the container is hidden.
            adContainer?.removeView(ad)
            adContainer?.visibility = View.GONE
            
            // BannerAdView is the com.google.android.gms.ads AdView under an alias, which keeps it
            // apart from com.facebook.ads AdView; any other view is only detached, not destroyed.
            when (ad) {
                is BannerAdView -> ad.destroy()
                is AdView -> ad.destroy()
            }
            // Cleared so the activity holds no reference to the released view.
            adView = null
        }
    }
    
    override fun onPause() {
        super.onPause()
        viewModel.disposable?.dispose()
        viewModel.disposable = null
    }
    
    override fun onResume() {
        super.onResume()
        
        // Any earlier subscription is disposed before a new one replaces it, so repeated resumes
        // never leave two timeline streams subscribed.
        viewModel.dao?.let { dao ->
            viewModel.disposable?.dispose()
            
            // No observeOn is applied, so mapping and publishing run on whatever thread the
            // flowable emits on; errors go to TimelineEventsErrorIgnorer.
            viewModel.disposable = dao.getTimelineEventsFlowable()
                .map(AppInfoMapper)
                .subscribeBy(onError = TimelineEventsErrorIgnorer, onNext = ListPublisher(viewModel))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    companion object {
        /**
         * No extras are set; a Throwable from startActivity is caught and dropped.
         */
        fun start(context: Context) {
            val intent = Intent(context, UsageTimelineActivity::class.java)
            try {
                context.startActivity(intent)
            } catch (e: Throwable) {
                // Launch failures are ignored.
            }
        }
    }
}
