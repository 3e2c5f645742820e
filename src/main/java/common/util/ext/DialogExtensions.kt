package common.util.ext

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter

/**
 * Shows the adapter's rows as the dialog's list.
 */
fun MaterialDialog.attachAdapter(adapter: RecyclerView.Adapter<*>): MaterialDialog = customListAdapter(adapter)
