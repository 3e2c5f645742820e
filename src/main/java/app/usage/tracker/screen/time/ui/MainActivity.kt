/*
 * Shows the usage dashboard. It sets up a vertical card list, feeds it from the usage loader's
 * subject, and passes date picks and banner loads to callback objects. Each Rx subscription is
 * delivered on the main thread and added to disposables, which onDestroy disposes in one step,
 * along with the card-ad preload and any banner view. Cards can show usage only once the
 * usage-stats app op is allowed. checkUsageStatsPermission asks through a yes/no stream from
 * createPermissionDialog, then follows with the battery-optimization request, which reuses that
 * dialog. createCards turns the loader's eight-part tuple into the card order the adapter shows.
 */
package app.usage.tracker.screen.time.ui

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.R
import app.ad.hybrid.AdLoader
import app.ad.hybrid.AdUnitConfig
import app.ad.hybrid.CardAdPreloader
import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.dao.PackageUsage
import app.usage.tracker.screen.time.dao.UsageTime
import app.screen.callbacks.BatteryDialogResultCheck
import app.screen.callbacks.BatteryOptimizationRequest
import app.screen.callbacks.BatteryWhitelistResultConsumer
import app.screen.callbacks.DateSelectedConsumer
import app.screen.callbacks.UsageCollectingConsumer
import app.screen.callbacks.MainAdBannerUpdater
import app.screen.callbacks.MainErrorLogger
import app.screen.callbacks.MainRetryAction
import app.screen.callbacks.MainScrollListener
import app.screen.callbacks.BatteryErrorIgnorer
import app.screen.callbacks.UsageListConsumer
import app.dashboard.card.DashboardAdapter
import app.dashboard.items.DayUsageItem
import app.dashboard.items.DashboardItem
import app.dashboard.items.FooterItem
import app.dashboard.items.HeaderItem
import app.dashboard.items.HourlyUsageItem
import app.dashboard.items.NativeAdItem
import app.dashboard.items.PermissionItem
import app.dashboard.items.SettingsItem
import app.dashboard.items.TopFrequentAppItem
import app.dashboard.items.TopUsageAppItem
import app.dashboard.items.TopWeeklyFrequentAppItem
import app.dashboard.items.TopWeeklyUsageAppItem
import app.dashboard.items.WeeklyUsageChartItem
import app.usage.permission.PermissionManager
import app.usage.tracker.screen.time.service.UsageService
import app.usage.ui.Tuple8
import app.info.viewmodel.UsageLoader
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.facebook.ads.AdView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.common.util.ViewUtils
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    // Loader whose subject delivers the stats tuples; onResume refreshes it, and onPause disposes
    // its disposable and clears it.
    val viewModel = UsageLoader()
    // Owns every subscription this activity makes. Once onDestroy disposes it, RxJava disposes
    // anything added later right away.
    val disposables = CompositeDisposable()
    // Banner currently shown, if any. onDestroy detaches it from adBannerContainer, destroys it
    // and clears the field.
    var adBannerView: View? = null
    // Pixel height applied to both background gradient views in onCreate.
    var gradientHeight: Int = 0
    var pendingHeight: Int = 0
    // Assigned in onCreate, so any use before that throws UninitializedPropertyAccessException.
    lateinit var adapter: DashboardAdapter

    companion object {
        /**
         * Static route to createCards for callers that hold the activity. The result depends on
         * the activity's permission state at call time, not only on stats.
         */
        @JvmStatic
        fun buildCardList(
            activity: MainActivity,
            stats: Tuple8<UsageTime, List<Pair<AppUsageTime, AppInfo>>, List<Pair<PackageUsage, AppInfo>>, List<Triple<Pair<Long, Long>, AppUsageTime, AppInfo>>, List<Triple<Pair<Long, Long>, PackageUsage, AppInfo>>, List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, Long>
        ): List<DashboardItem> =
            activity.createCards(stats)

        /**
         * The same, for the loader's tuple as UsageListConsumer receives it; the loader emits what
         * AppDetailMapper builds, so the element types are those of createCards.
         */
        @JvmStatic
        @JvmName("buildCardListFromLoader")
        @Suppress("UNCHECKED_CAST")
        fun buildCardList(activity: MainActivity, stats: Tuple8<UsageTime, *, *, *, *, *, *, *>): List<DashboardItem> =
            activity.createCards(stats as Tuple8<UsageTime, List<Pair<AppUsageTime, AppInfo>>, List<Pair<PackageUsage, AppInfo>>, List<Triple<Pair<Long, Long>, AppUsageTime, AppInfo>>, List<Triple<Pair<Long, Long>, PackageUsage, AppInfo>>, List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, Long>)

        /**
         * Acts only on API 23 and up, where isIgnoringBatteryOptimizations exists, and only while
         * the given package is not yet exempt; otherwise it returns without doing anything. The
         * dialog's answer passes through BatteryDialogResultCheck and waits 100 ms on the io
         * scheduler. It then returns to the main thread for BatteryOptimizationRequest, which
         * receives the PowerManager.
         */
        @JvmStatic
        fun requestBatteryWhitelist(activity: MainActivity) {
            val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !pm.isIgnoringBatteryOptimizations("app.usage.tracker.screen.time")) {
                val dialog = activity.createPermissionDialog(
                    R.string.dialog_confirm_battery_optimization_message,
                    R.string.dialog_confirm_battery_optimization_description
                ).map(BatteryDialogResultCheck(activity))
                    .observeOn(Schedulers.io())
                    .delay(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(BatteryOptimizationRequest(activity, pm))
                    .observeOn(AndroidSchedulers.mainThread())

                // Errors go to BatteryErrorIgnorer. The subscription is owned by the activity's
                // disposables, so onDestroy also dismisses a dialog that is still open.
                dialog.subscribeBy(
                    onError = BatteryErrorIgnorer,
                    onNext = BatteryWhitelistResultConsumer
                ).addTo(activity.disposables)
            }
        }

        /**
         * Static wrapper so callers holding the activity can trigger the usage-access check.
         */
        @JvmStatic
        fun ensureUsagePermission(activity: MainActivity) {
            activity.checkUsageStatsPermission()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The adapter must exist before the RecyclerView and permissionAction below use it.
        adapter = DashboardAdapter(this)
        setSupportActionBar(toolbar)

        // Header height and RecyclerView setup
        gradientHeight = ViewUtils.dpToPx(resources, 176.0f)

        card_recycler_view.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        card_recycler_view.adapter = adapter

        // Scroll listener from Android M on; the flag is shared with the listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val scrollFlag = Ref.BooleanRef()
            scrollFlag.element = false
            card_recycler_view.setOnScrollListener(MainScrollListener(this, scrollFlag))
        }

        // Setup permission action and gradient views
        adapter.permissionAction = MainRetryAction(this)
        // Both gradient views take the same height. layoutParams is assigned back so that the view
        // requests a new layout; changing the height field alone does not.
        background_gradient_view.apply {
            val params = layoutParams
            params.height = gradientHeight
            layoutParams = params
        }
        background_overlay_gradient_view.apply {
            val params = layoutParams
            params.height = gradientHeight
            layoutParams = params
        }

        // Ad loading
        val adPair = AdUnitConfig.altBannerIds
        // Banner loading uses the alternate banner ids, and results are moved to the main thread
        // before MainAdBannerUpdater sees them.
        val adDisposable = AdLoader.loadAds(this, adPair)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = MainErrorLogger,
                onNext = MainAdBannerUpdater(this)
            )
        adDisposable.addTo(disposables)

        // Every stats tuple the loader emits reaches UsageListConsumer on the main thread. This
        // subscription lasts until onDestroy, while the loading itself is started in onResume and
        // stopped in onPause.
        val usageDisposable = viewModel.subject.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = RxErrorHandlers.usageStatsError,
                onNext = UsageListConsumer(this)
            )
        usageDisposable.addTo(disposables)

        // Date picks from the calendar icon's subject go to DateSelectedConsumer on the main
        // thread.
        val calDisposable = calendar_icon.curDate.subject.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = RxErrorHandlers.curDateError,
                onNext = DateSelectedConsumer(this)
            )
        calDisposable.addTo(disposables)

        UsageService.startServiceIfNotRunning(this)

        checkUsageStatsPermission()

        CardAdPreloader.startLoading(this)
    }

    // If adBannerView is null, the elvis return exits here. Otherwise the banner is removed from
    // its container, the container is hidden, and the banner is destroyed as whichever of the two
    // ad view types it is.
    override fun onDestroy() {
        super.onDestroy()
        CardAdPreloader.cancelLoad()
        disposables.dispose()
        (adBannerView ?: return).also {
            val parent: ViewGroup? = adBannerContainer
            parent?.removeView(it)
            parent?.visibility = View.GONE
            (it as? com.google.android.gms.ads.AdView)?.destroy()
            (it as? AdView)?.destroy()
            adBannerView = null
        }
    }

    // Stops any load in flight while the screen is hidden. The handle is cleared, so the refresh
    // in onResume starts with none.
    override fun onPause() {
        super.onPause()
        viewModel.disposable?.dispose()
        viewModel.disposable = null
    }

    override fun onResume() {
        super.onResume()
        viewModel.refresh()

        // Emits 0 once on the io scheduler, so UsageCollectingConsumer runs off the main thread on
        // every resume.
        val startView = Observable.just(0).observeOn(Schedulers.io())
        val subscription = startView.subscribeBy(
            onNext = UsageCollectingConsumer
        )
        subscription.addTo(disposables)
    }

    // Checks the usage-stats app op for this uid and package. When it is not allowed, a confirm
    // dialog leads on to PermissionManager.observeUsagePermission.
    fun checkUsageStatsPermission() {
        val system = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val result = system.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(),
            packageName
        )
        // When access is already granted, no dialog is shown.
        if (result == AppOpsManager.MODE_ALLOWED) {
            return
        }

        val dialog = createPermissionDialog(
            R.string.dialog_confirm_grant_usage_stats_permission_message,
            R.string.dialog_confirm_grant_usage_stats_permission_description
        )
            .map { dialogResult ->
                if (!dialogResult) {
                    // Cancel or any other dismissal (false) becomes an error. That ends the stream
                    // and shows the toast below, and observeUsagePermission is never subscribed.
                    throw Exception(getString(R.string.error_permission_denied))
                }
                dialogResult
            }
            .flatMap { PermissionManager.observeUsagePermission(this).observeOn(AndroidSchedulers.mainThread()) }
            .observeOn(AndroidSchedulers.mainThread())

        // On each emission of the permission observable, the activity is started again as a new
        // task from the application context. The battery-whitelist dialog is then offered.
        val subscription = dialog.subscribeBy(
            onError = {
                Toast.makeText(this, "Permission error: $it", Toast.LENGTH_LONG).show()
            },
            onNext = {
                val intent = Intent(OneApplication.instance, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                OneApplication.instance.startActivity(intent)
                requestBatteryWhitelist(this)
            }
        )
        subscription.addTo(disposables)
    }

    // Emits true for confirm and false for cancel or any other dismissal, and never completes;
    // callers decide what false means. Confirm and cancel clear the dismiss listener before
    // dismissing, so a single tap does not also emit false. noAutoDismiss leaves closing the
    // dialog to these handlers.
    fun createPermissionDialog(@StringRes message: Int, @StringRes description: Int): Observable<Boolean> {
        val stream = Observable.create<Boolean> { emitter ->
            val dialog = MaterialDialog(this)
            dialog.title(res = message)
            dialog.message(res = description)
            dialog.positiveButton(res = R.string.dialog_confirm) {
                it.setOnDismissListener(null)
                it.dismiss()
                if (!emitter.isDisposed) {
                    emitter.onNext(true)
                }
            }
            dialog.negativeButton(res = R.string.dialog_cancel) {
                it.setOnDismissListener(null)
                it.dismiss()
                if (!emitter.isDisposed) {
                    emitter.onNext(false)
                }
            }
            dialog.onDismiss {
                if (!emitter.isDisposed) {
                    emitter.onNext(false)
                }
            }
            dialog.noAutoDismiss()
            dialog.show()
            // Disposal, as in onDestroy, takes the dialog down with the subscription.
            emitter.setCancellable { dialog.dismiss() }
            // Tint the action buttons once the dialog is laid out
            dialog.view.postDelayed({
                // Positive gets the accent color and negative gets grey700, 100 ms after the view
                // is posted to.
                dialog.getActionButton(WhichButton.POSITIVE)
                    .setTextColor(resources.getColor(R.color.colorAccent))
                dialog.getActionButton(WhichButton.NEGATIVE)
                    .setTextColor(resources.getColor(R.color.grey700))
            }, 100)
        }
        // subscribeOn the main thread makes the dialog get built and shown on the UI thread,
        // whichever thread subscribes.
        return stream.subscribeOn(AndroidSchedulers.mainThread())
    }

    // Which cards appear depends on the usage-stats op at call time, not on stats. Allowed: 11
    // cards, header first, footer last, native ad at index 5. Not allowed: header, day total from
    // stats.first.usage and stats.eighth, then the permission card, 3 cards in all, and the other
    // six tuple parts go unused. Example: with access revoked, only HeaderItem, DayUsageItem and
    // PermissionItem reach the adapter.
    fun createCards(stats: Tuple8<UsageTime, List<Pair<AppUsageTime, AppInfo>>, List<Pair<PackageUsage, AppInfo>>, List<Triple<Pair<Long, Long>, AppUsageTime, AppInfo>>, List<Triple<Pair<Long, Long>, PackageUsage, AppInfo>>, List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, List<Triple<Pair<Long, Long>, String, List<AppUsageTime>>>, Long>): List<DashboardItem> {
        val result = ArrayList<DashboardItem>()
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName)

        if (mode == AppOpsManager.MODE_ALLOWED) {
            result.add(HeaderItem())
            result.add(DayUsageItem(stats.first.usage, stats.eighth))
            result.add(TopUsageAppItem(stats.second))
            result.add(TopFrequentAppItem(stats.third))
            // The hourly card takes the sixth element and the weekly chart the seventh; both are
            // lists of (range, name, usages) triples.
            result.add(HourlyUsageItem(stats.sixth))
            result.add(NativeAdItem())
            result.add(TopWeeklyUsageAppItem(stats.fourth))
            result.add(TopWeeklyFrequentAppItem(stats.fifth))
            result.add(WeeklyUsageChartItem(stats.seventh))
            result.add(SettingsItem())
            result.add(FooterItem())
        } else {
            result.add(HeaderItem())
            result.add(DayUsageItem(stats.first.usage, stats.eighth))
            result.add(PermissionItem())
        }
        return result
    }
}
