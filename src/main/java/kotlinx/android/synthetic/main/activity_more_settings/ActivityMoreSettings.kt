/*
 * Toolbar and list lookups for the more-settings screen. requireViewById throws
 * IllegalArgumentException when the id is absent instead of returning null.
 */
package kotlinx.android.synthetic.main.activity_more_settings

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.R

/**
 * The views of layout activity_more_settings, looked up on the activity showing it.
 */
val Activity.toolbar: Toolbar
    get() = requireViewById(R.id.toolbar)

val Activity.setting_listview: RecyclerView
    get() = requireViewById(R.id.setting_listview)
