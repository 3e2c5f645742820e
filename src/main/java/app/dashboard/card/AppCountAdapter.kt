/*
 * Fills one row per (PackageUsage, AppInfo?) pair with an icon, a name, the time value followed by
 * "x", and a bar whose width is proportional to that value. Rows with an AppInfo show the app's
 * label and icon and open AppInfoActivity on tap. Rows without one show the package name, a block
 * icon and a listener that does nothing. There is a single view type, so every holder is an
 * AppViewHolder. Replacing items needs an adapter notify call before the list redraws.
 */
package app.dashboard.card

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.common.util.ViewUtils
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.dao.PackageUsage
import app.usage.tracker.screen.time.ui.AppInfoActivity

import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial

import kotlin.math.max

/**
 * Lists per-package counts with a bar sized against the first item in items; the caller sets items
 * before binding.
 */
class AppCountAdapter(activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * items is read on every bind. An empty list gives no rows, so items[0] below is only read
     * when at least one row exists.
     */
    var items: List<Pair<PackageUsage, AppInfo?>> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.app_counts_layout, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AppViewHolder) {
            val (packageUsage, appInfo) = items[position]
            // Every bar is scaled against the first entry, so items[0] sets the full bar length.
            val topUsageTime = items[0].first.time
            // The division is on doubles. When both times are 0 it gives NaN, which toInt turns
            // into 0, so the bar falls to its 2 px floor.
            val usagePercentage = (packageUsage.time.toDouble()) / topUsageTime
            // also returns appInfo itself, so the run block below runs only when appInfo is null.
            appInfo?.also {
                // The icon loads asynchronously, so it appears after this bind has returned.
                ViewUtils.loadAppIcon(holder.appIcon, appInfo.applicationInfo)
                holder.appName.text = appInfo.label
                // The time value is shown as a count followed by "x".
                holder.appUsageTime.text = packageUsage.time.toString() + "x"
                // Each bind sets a fresh listener that captures this row's package name. It
                // replaces whatever listener the row had from its previous use.
                holder.itemView.setOnClickListener {
                    AppInfoActivity.start(it.context, packageUsage.packageName)
                }

            } ?: run {
                holder.appName.text = packageUsage.packageName
                holder.appUsageTime.text = packageUsage.time.toString() + "x"
                // Iconics is initialised with this context before an IconicsDrawable is built from
                // it.
                Iconics.init(holder.appName.context)
                holder.appIcon.setImageDrawable(
                    IconicsDrawable(holder.appName.context, GoogleMaterial.Icon.gmd_block)
                        .apply {
                        size(IconicsSize.dp(13))
                        color(IconicsColor.colorRes(R.color.app_usage_other))
                    })
                // Replaces any listener left from a recycled row, so tapping never opens another
                // app's details.
                holder.itemView.setOnClickListener(NoOpClickListener)
            }

            // Bar length is scaled relative to the first entry of the list
            val appUsageTimeBar = holder.appUsageTimeBar
            // The same LayoutParams object is edited below and then assigned back.
            val layoutParams = appUsageTimeBar.layoutParams

            // Width is the ratio times 180dp in pixels, never under 2 px. Example: 10 against 40
            // with 180dp = 360 px gives 90 px.
            layoutParams.width = max(
                (usagePercentage * ViewUtils.dpToPx(
                    holder.appUsageTimeBar.resources,
                    180f
                )).toInt(), 2
            )
            // Assigning layoutParams back requests a new layout, so the changed width is applied.
            holder.appUsageTimeBar.layoutParams = layoutParams
        }
    }

    /**
     * The four views are looked up once per holder, and every later bind reuses them.
     */
    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val appIcon: ImageView = itemView.findViewById(R.id.app_icon)
        val appName: TextView = itemView.findViewById(R.id.app_name)
        val appUsageTimeBar: View = itemView.findViewById(R.id.app_usage_time_bar)
        val appUsageTime: TextView = itemView.findViewById(R.id.app_usage_time)
    }
}
