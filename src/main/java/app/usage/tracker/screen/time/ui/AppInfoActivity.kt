/*
 * Shows one installed app, whose package name arrives in the "package" intent extra, and lets the
 * user turn an overuse reminder on or off and pick its time limit. onCreate reads the stored
 * reminder state and interval from AppSettings into two ValueHolder fields, and observes their
 * subjects on the main thread with callback objects that get this activity. Clicks write
 * AppSettings first and then set the holder value; turning the reminder on may first need a
 * confirm dialog and overlay permission. Usage data is loaded in onResume and its view model
 * subscription is dropped in onPause, while everything in disposables lives until onDestroy.
 */
package app.usage.tracker.screen.time.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import app.usage.tracker.screen.time.R

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter
import com.airbnb.lottie.LottieAnimationView

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import common.util.ext.loadIcon
import theme.window.style.ActivityStyler

import app.usage.tracker.screen.time.app.apps.AppRepository
import app.usage.permission.PermissionManager
import app.screen.callbacks.AppInfoUsageBinder
import app.screen.callbacks.ConfirmDialogEmitter
import app.screen.callbacks.IdentityMapper
import app.screen.callbacks.IgnoreErrorHandler
import app.screen.callbacks.TargetTimeUpdater
import app.screen.callbacks.ToggleAnimationUpdater
import app.dashboard.card.TargetDateAdapter
import app.usage.settings.AppSettings
import app.usage.ui.ValueHolder
import app.info.viewmodel.AppInfoViewModel

class AppInfoActivity : AppCompatActivity() {
    /**
     * onCreate sets packageName on it, and onResume later calls loadUsage; the lifecycle runs
     * onCreate before onResume.
     */
    private val viewModel = AppInfoViewModel()
    /**
     * Collects the subscriptions made in onCreate and enableOveruseHint; they are all disposed
     * together in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * Internal so that DialogDismissAction can read it. It is assigned only after the extra check
     * in onCreate.
     */
    internal lateinit var appPackage: String
    private lateinit var isAppOveruseHintEnabled: ValueHolder<Boolean>
    /**
     * Internal because DialogDismissAction writes the stored interval back into it after a target
     * is picked.
     */
    internal lateinit var appOveruseHintTime: ValueHolder<Long>

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is forwarded; resultCode and data are not used here.
        PermissionManager.handlePermissionRequest(requestCode)
    }

    /**
     * AppCompat declares findViewById nullable; the views looked up here are all in
     * activity_app_info, so callers get them as non-null (a missing id still yields null).
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T

    override fun onCreate(saveState: Bundle?) {
        super.onCreate(saveState)
        setContentView(R.layout.activity_app_info)

        // Without the extra there is nothing to show. Returning here leaves the lateinit fields
        // unset, so no later step of onCreate may run.
        if (!intent.hasExtra("package")) {
            finish()
            return
        }

        appPackage = intent.getStringExtra("package")!!
        viewModel.packageName = appPackage

        // The starting values come from persisted settings, and later changes go through the
        // holders' value setters.
        isAppOveruseHintEnabled = ValueHolder(AppSettings.isAppOveruse(appPackage))
        appOveruseHintTime = ValueHolder(AppSettings.getAppInterval(appPackage))

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // If the repository does not know the package, the icon, name and package views keep their
        // layout defaults.
        AppRepository.findApp(appPackage)?.let { appInfo ->
            findViewById<CircleImageView>(R.id.app_icon).loadIcon(appInfo.applicationInfo)
            findViewById<TextView>(R.id.app_name).text = appInfo.label
            findViewById<TextView>(R.id.app_package).text = appPackage
        }

        findViewById<LinearLayout>(R.id.entry_show_app_info).setOnClickListener { openAppSettings() }
        findViewById<LinearLayout>(R.id.entry_view_on_google_play).setOnClickListener { openPlayStore() }

        // The empty onError means a stream error stops further toggle updates without any message.
        isAppOveruseHintEnabled
                .subject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { }, onNext = ToggleAnimationUpdater(this))
                .addTo(disposables)

        appOveruseHintTime
                .subject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { }, onNext = TargetTimeUpdater(this))
                .addTo(disposables)

        findViewById<LottieAnimationView>(R.id.toggleAnimView)
                .setOnClickListener {
                    // Turning off removes the setting before updating the holder, so the observer
                    // sees state that is already persisted. Turning on may wait for permission.
                    if (isAppOveruseHintEnabled.value) {
                        AppSettings.removeOveruseApp(appPackage)
                        isAppOveruseHintEnabled.value = false
                    } else {
                        enableOveruseHint()
                    }
                }

        ActivityStyler.apply(this)
        findViewById<TextView>(R.id.app_target_time).setOnClickListener { showOveruseTimeDialog() }

        // The reminder row is hidden for packages starting with com.android.systemui, for
        // uninstalled packages and for apps with no activities. With activities null, the check
        // reads null != false, which is true, so the row is hidden. An empty list gives true !=
        // false and is hidden too. A non-empty list gives false and the row stays visible.
        var showOverlayHint = true
        val pm = packageManager
        try {
            if (!appPackage.startsWith("com.android.systemui")) {
                if (pm.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES or PackageManager.GET_INTENT_FILTERS).activities?.isEmpty() != false) {
                    showOverlayHint = false
                }
            } else {
                showOverlayHint = false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            showOverlayHint = false
        }

        if (!showOverlayHint) {
            findViewById<ConstraintLayout>(R.id.entry_overuse_reminder).visibility = View.GONE
        }

        // Each item passes through IdentityMapper on an io thread and is then bound on the main
        // thread by AppInfoUsageBinder. Errors go to IgnoreErrorHandler.
        viewModel
                .observable
                .observeOn(Schedulers.io())
                .map(IdentityMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = IgnoreErrorHandler, onNext = AppInfoUsageBinder(this))
                .addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onPause() {
        super.onPause()
        // Only the view model's subscription stops on each pause, and onResume calls loadUsage
        // again. The holder subscriptions stay active until onDestroy.
        viewModel.subscription?.dispose()
        viewModel.subscription = null
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadUsage()
    }

    /**
     * With overlay permission the interval is saved at once. Otherwise the user confirms a dialog
     * first and then the permission is requested.
     */
    fun enableOveruseHint() {
        // The interval stored is the holder's current value, which is the one last picked in the
        // time dialog or read in onCreate.
        if (PermissionManager.hasOverlayPermission(this)) {
            AppSettings.setOveruseApp(appPackage, appOveruseHintTime.value)
            isAppOveruseHintEnabled.value = true
        } else {
            Observable
                    .create(ConfirmDialogEmitter(this, R.string.permission_overlay_title, R.string.permission_overlay_msg))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .map { dialogResult ->
                        if (!dialogResult) {
                            // A declined dialog becomes an error here, so switchMap never requests
                            // the permission and onError shows the toast.
                            throw Exception(getString(R.string.missing_permission))
                        }
                        dialogResult
                    }
                    .switchMap {
                        PermissionManager
                                .requestOverlayPermission(this)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        Toast
                                .makeText(this, R.string.missing_permission, Toast.LENGTH_SHORT)
                                .show()
                    }, onNext = { result ->
                        if (result) {
                            AppSettings.setOveruseApp(appPackage, appOveruseHintTime.value)
                            isAppOveruseHintEnabled.value = true
                        } else {
                            // In RxJava 2, an exception thrown from an onNext lambda is passed to
                            // onError. A denied permission therefore also ends in the toast.
                            throw Exception(getString(R.string.missing_permission))
                        }
                    })
                    .addTo(disposables)
        }
    }

    private fun openAppSettings() {
        // Opens the system app details screen for this package.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$appPackage"))
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        try {
            startActivity(intent)
        } catch (e: Throwable) { }
    }

    private fun showOveruseTimeDialog() {
        val adapter = TargetDateAdapter(this)
        val dialog = MaterialDialog(this)
        dialog.customListAdapter(adapter)
        // Picking an entry runs DialogDismissAction, which reloads the stored interval into the
        // holder and cancels the dialog.
        adapter.onSelected = DialogDismissAction(dialog, this, adapter)
        // The list is filled after show(), and notifyDataSetChanged at the end redraws the open
        // dialog. The 19 targets are 2 minutes, then every 5 minutes up to 60, then every 10
        // minutes up to 120; for example, 4200000 ms is 70 minutes.
        dialog.show()
        // Selectable targets from 2 minutes to 2 hours, in milliseconds
        adapter.setDates(listOf(
                120000L,
                300000L,
                600000L,
                900000L,
                1200000L,
                1500000L,
                1800000L,
                2100000L,
                2400000L,
                2700000L,
                3000000L,
                3300000L,
                3600000L,
                4200000L,
                4800000L,
                5400000L,
                6000000L,
                6600000L,
                7200000L
        ))

        adapter.setPackageName(appPackage)
        adapter.notifyDataSetChanged()
    }

    private fun openPlayStore() {
        // Opens the store page as a web link, which any handler for the URL can open. If none can,
        // the exception is swallowed below.
        val url = "https://play.google.com/store/apps/details?id=$appPackage"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
        } catch (e: Throwable) { }
    }

    /**
     * Puts the package name under the "package" key that onCreate checks. A failure to start is
     * swallowed, so callers get no signal.
     */
    companion object Launcher {
        fun start(context: Context, packageName: String) {
            val intent = Intent(context, AppInfoActivity::class.java)
            intent.putExtra("package", packageName)

            try {
                context.startActivity(intent)
            } catch (e: Throwable) { }
        }
    }
}
