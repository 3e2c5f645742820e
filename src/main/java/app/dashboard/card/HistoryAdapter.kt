/*
 * Turns a list of app events, each paired with its app info when known, into rows showing date,
 * start time, app name, duration and icon. Callers assign items directly, and the adapter reads it
 * on every bind. Rows whose app info carries application info show the real icon and open
 * AppInfoActivity when tapped. Other rows fall back to a screen-off icon, a screen-on icon or a
 * generic block icon.
 */
package app.dashboard.card

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.common.util.ViewUtils
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.dao.AppEvent
import app.usage.tracker.screen.time.dao.AppInfo
import app.usage.tracker.screen.time.ui.AppInfoActivity

import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryAdapter(activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once from the activity and reused for every row.
     */
    var inflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * Second element is null for packages with no known info; assigning a new list does not itself
     * tell RecyclerView to redraw.
     */
    var items: List<Pair<AppEvent, AppInfo?>> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches rows itself, while parent still
        // supplies the layout params.
        val view = inflater.inflate(R.layout.app_history_layout, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is HistoryViewHolder) {
            val (appEvent, appInfo) = item

            // Date and time both come from the event's begin timestamp but go to separate views.
            holder.dateText.text = ViewUtils.formatDate(appEvent.begin)

            // A new short-style formatter in the device locale is built on every bind.
            val timeText = SimpleDateFormat.getTimeInstance(
                SimpleDateFormat.SHORT,
                Locale.getDefault()
            ).format(Date(appEvent.begin))
            holder.timeText.text = timeText
            // Without app info the raw package name is shown, which the screen-off and screen-on
            // branches below then overwrite.
            holder.appName.text = appInfo?.label ?: appEvent.packageName
            // Duration is end minus begin, so begin 1000 and end 61000 pass 60000 to
            // formatDuration.
            holder.appTime.text = ViewUtils.formatDuration(appEvent.end - appEvent.begin).toString()
            // A recycled row first drops the click listener of the app it showed before.
            holder.itemView.setOnClickListener(null)
            // also returns the application info itself, so the fallback after the elvis runs only
            // when appInfo or its applicationInfo is null; only this path makes the row clickable.
            appInfo?.applicationInfo?.also { applicationInfo ->
                ViewUtils.loadAppIcon(
                    holder.appIcon,
                    applicationInfo
                )
                holder.itemView.setOnClickListener {
                    AppInfoActivity.start(
                        it.context,
                        applicationInfo.packageName
                    )
                }
            }
            ?: if (appEvent.packageName == "__screen_off") {
                // The marker package "__screen_off" gets a screen-lock icon and replaces the
                // package name with a localized label.
                holder.appIcon.setImageDrawable(
                    IconicsDrawable(holder.appName.context, GoogleMaterial.Icon.gmd_screen_lock_portrait).apply {
                        size(IconicsSize.dp(25))
                        color(IconicsColor.colorRes(R.color.app_usage_other))
                    })
                holder.appName.setText(R.string.history_screen_off)
            } else if (appEvent.packageName == "__screen_on") {
                holder.appIcon.setImageDrawable(
                    IconicsDrawable(
                        holder.appName.context,
                        GoogleMaterial.Icon.gmd_stay_current_portrait
                    ).apply {
                        size(IconicsSize.dp(25))
                        color(IconicsColor.colorRes(R.color.app_usage_self))
                    })
                holder.appName.setText(R.string.history_screen_on)
            } else {
                // Any other unresolved package keeps its package name as label, gets a block icon
                // and stays unclickable.
                holder.appIcon.setImageDrawable(
                    IconicsDrawable(holder.appName.context, GoogleMaterial.Icon.gmd_block).apply {
                        size(IconicsSize.dp(25))
                        color(IconicsColor.colorRes(R.color.app_usage_unknown))
                    })
            }
        }
    }

    /**
     * Child views are looked up once per holder and reused across binds.
     */
    class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateText: TextView = itemView.findViewById(R.id.date)
        val timeText: TextView = itemView.findViewById(R.id.time)

        val appIcon: CircleImageView = itemView.findViewById(R.id.app_icon)
        val appName: TextView = itemView.findViewById(R.id.app_name)
        val appTime: TextView = itemView.findViewById(R.id.app_time)
    }
}
