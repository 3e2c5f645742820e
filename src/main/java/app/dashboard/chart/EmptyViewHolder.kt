/*
 * A RecyclerView row holder with no fields; it only wraps its view.
 */
package app.dashboard.chart

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

}
