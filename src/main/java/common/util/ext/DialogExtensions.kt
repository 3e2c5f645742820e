package common.util.ext

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogCallback
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.internal.button.DialogActionButton
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.actions.getActionButton as dialogActionButton
import com.afollestad.materialdialogs.callbacks.onDismiss as dialogOnDismiss

/**
 * Shows the adapter's rows as the dialog's list.
 */
fun MaterialDialog.attachAdapter(adapter: RecyclerView.Adapter<*>): MaterialDialog = customListAdapter(adapter)

fun MaterialDialog.getActionButton(which: WhichButton): DialogActionButton = dialogActionButton(which)

fun MaterialDialog.onDismiss(callback: DialogCallback): MaterialDialog = dialogOnDismiss(callback)
