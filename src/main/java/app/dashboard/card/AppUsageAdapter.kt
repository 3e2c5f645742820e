/*
 * Binds per-app usage times to rows with an icon, a name, a formatted duration and a bar scaled
 * against the first item's time. A row with an AppInfo opens that app's detail screen on tap. A
 * row with null AppInfo shows the package name, a block icon and a listener that does nothing.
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
import app.usage.tracker.screen.time.dao.AppUsageTime
import app.usage.tracker.screen.time.ui.AppInfoActivity
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import kotlin.math.max

class AppUsageAdapter(activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Assigning a new list does not refresh the views, so the caller must notify the adapter
     * afterwards.
     */
    var items: List<Pair<AppUsageTime, AppInfo?>> = listOf()

    override fun getItemCount(): Int {
        // Both branches give items.size; with no items no row is bound, so items[0] is never read.
        return if (items.isEmpty()) {
            0
        } else {
            items.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.app_usage_layout, parent, false)
        return AppUsageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        (holder as? AppUsageViewHolder)?.let {
            val app = items[pos]
            // Bar length relative to the first (largest) entry
            val widthWeight = app.first.time.toDouble() / items[0].first.time
            val appInfo = app.second
            if (appInfo != null) {
                ViewUtils.loadAppIcon(it.appIcon, appInfo.applicationInfo)
                it.appName.text = appInfo.label
                it.appUsageTime.text = ViewUtils.formatDuration(app.first.time)
                // Set on every bind because holders are recycled; the listener captures this row's
                // pair.
                it.itemView.setOnClickListener(AppUsageClickListener(app))
            } else {
                // App no longer installed: show its package name with a placeholder icon
                it.appName.text = app.first.packageName
                it.appUsageTime.text = ViewUtils.formatDuration(app.first.time)
                // Initialises the Iconics library with the row's context before the block icon
                // drawable is created.
                Iconics.init(it.appName.context)
                val blockIcon = IconicsDrawable(it.appName.context, GoogleMaterial.Icon.gmd_block)
                blockIcon.size(IconicsSize.dp(13))
                blockIcon.color(IconicsColor.colorRes(R.color.app_usage_other))
                it.appIcon.setImageDrawable(blockIcon)
                // Replacing the listener matters on a recycled holder, which would otherwise still
                // open the app it showed before.
                it.itemView.setOnClickListener(EmptyClickListener)
            }
            val params = it.appUsageTimeBar.layoutParams
            // Example: a time of 30 against a first item of 120 gives weight 0.25, so the bar
            // takes a quarter of 180 dp in pixels; the 2 px floor keeps a sliver visible for tiny
            // usage.
            params.width = max((widthWeight * ViewUtils.dpToPx(it.appUsageTimeBar.resources, 180f)).toInt(), 2)
            it.appUsageTimeBar.layoutParams = params
        }
    }

    class AppUsageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appIcon = itemView.findViewById<ImageView>(R.id.iconView)
        val appName = itemView.findViewById<TextView>(R.id.nameView)
        val appUsageTime = itemView.findViewById<TextView>(R.id.usageTextView)
        val appUsageTimeBar = itemView.findViewById<View>(R.id.usageBar)
    }

    class AppUsageClickListener(private val item: Pair<AppUsageTime, AppInfo?>) : View.OnClickListener {
        override fun onClick(view: View) {
            AppInfoActivity.Launcher.start(view.context, item.first.packageName)
        }
    }

    object EmptyClickListener : View.OnClickListener {
        override fun onClick(view: View) {
        }
    }

}
