/*
 * Stateless display helpers. @JvmStatic makes each one a real static method, so Java code calls
 * them without INSTANCE. Only loadAppIcon is asynchronous: it returns at once, and the icon is set
 * later on the main thread.
 */
package app.common.util

import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.util.TypedValue
import android.widget.ImageView
import app.usage.ui.AppIconMapper
import app.usage.ui.ErrorIgnorer
import app.usage.ui.IconSetter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.text.DateFormat
import java.util.Date

/**
 * The icon and text helpers every screen shares; the extension helpers delegate here.
 */
object ViewUtils {

    /**
     * Loads the app's icon off the main thread and sets it on the main thread.
     */
    @JvmStatic
    fun loadAppIcon(imageView: ImageView, appInfo: ApplicationInfo) {
        // just(0) only starts the chain. AppIconMapper runs on an io thread and IconSetter on the
        // main thread. If the mapper throws, IconSetter never runs and the error goes to
        // ErrorIgnorer.
        Observable.just(0)
            .subscribeOn(Schedulers.io())
            .map(AppIconMapper(imageView, appInfo))
            .observeOn(AndroidSchedulers.mainThread())
            .map(IconSetter(imageView))
            .subscribeBy(onError = ErrorIgnorer)
    }

    /**
     * A duration in milliseconds as hours and minutes, e.g. "1h 5m"; under a minute as seconds.
     */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        val minutes = seconds / 60 % 60
        val hours = seconds / 3600
        return when {
            hours > 0 -> "${hours}h ${minutes}m"
            // Below an hour the leftover seconds are dropped. For example, 125 000 ms gives
            // seconds 125 and minutes 2, so the result is "2m".
            minutes > 0 -> "${minutes}m"
            else -> "${seconds}s"
        }
    }

    /**
     * The float result is truncated, so 180dp at density 2.625 (472.5) gives 472.
     */
    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

    /**
     * The date of a timestamp in the device locale's medium format.
     */
    @JvmStatic
    fun formatDate(time: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(time))
}
