/*
 * Lists candidate target durations, formats each one and shows a check icon on the one equal to
 * the stored target. That target is the app's own when setPackageName received a non-empty name,
 * otherwise the device-wide one. Tapping a row saves its value through AppSettings and then runs
 * onSelected. Neither setter notifies the adapter.
 */
package app.dashboard.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ViewUtils
import app.usage.settings.AppSettings
import app.usage.tracker.screen.time.R
import com.mikepenz.iconics.view.IconicsTextView

class TargetDateAdapter(activity: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Runs after each tap, once the new target is saved, so the host can read the updated value.
     */
    var onSelected: () -> Unit = { }
    private var inflater: LayoutInflater = LayoutInflater.from(activity)
    private var packageName = ""
    private var dates: List<Long> = listOf()

    fun setPackageName(appName: String) {
        this.packageName = appName
    }

    fun setDates(dates: List<Long>) {
        this.dates = dates
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.target_date_item, parent, false)
        return TargetDateViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dates.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // An app's own target when a package is set, otherwise the device-wide one
        val actualTarget = if (packageName.isNotEmpty()) {
            // Read on every bind, so a rebind after a save moves the check; with dates [a, b, c]
            // and a stored target equal to b, only the second row's icon is shown.
            AppSettings.getAppInterval(packageName)
        } else {
            AppSettings.getDeviceTimeTarget()
        }
        (holder as? TargetDateViewHolder)?.let {
            val itemVal = dates[pos]
            it.text.text = ViewUtils.formatDuration(itemVal)
            it.checked.visibility = if (itemVal == actualTarget) View.VISIBLE else View.GONE
            it.itemView.setOnClickListener {
                if (packageName.isNotEmpty()) {
                    AppSettings.setAppInterval(packageName, itemVal)
                    // Per-app mode stores the same value both as the app interval and as its
                    // overuse entry.
                    AppSettings.setOveruseApp(packageName, itemVal)
                } else {
                    // Device mode writes the DeviceTimeTarget key directly with putLong.
                    AppSettings.putLong("DeviceTimeTarget", itemVal)
                }
                onSelected()
            }
        }
    }

    class TargetDateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text = itemView.findViewById<TextView>(R.id.targetItemText)
        val checked = itemView.findViewById<IconicsTextView>(R.id.checkIcon)
    }

}

// View.findViewById is declared nullable, so the holder's views are typed nullable; both are always
// in target_date_item, and these let onBindViewHolder set them as it is written.
private var TextView?.text: CharSequence
    get() = this!!.text
    set(value) { this!!.text = value }

private var View?.visibility: Int
    get() = this!!.visibility
    set(value) { this!!.visibility = value }
