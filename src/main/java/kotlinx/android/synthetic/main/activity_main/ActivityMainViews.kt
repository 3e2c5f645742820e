/*
 * Each property calls findViewById on every read, without caching, against the activity's current
 * content view. Reading one of the non-null properties when its id is missing fails.
 * adBannerContainer alone is nullable and returns null in that case.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.usage.tracker.screen.time.R
import app.usage.tracker.screen.time.ui.widget.CalendarIcon

/**
 * The views of activity_main that MainActivity reads by their layout ids.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

val Activity.calendar_icon: CalendarIcon
    get() = findViewById(R.id.calendar_icon)

val Activity.card_recycler_view: RecyclerView
    get() = findViewById(R.id.card_recycler_view)

val Activity.background_gradient_view: View
    get() = findViewById(R.id.background_gradient_view)

val Activity.background_overlay_gradient_view: View
    get() = findViewById(R.id.background_overlay_gradient_view)

val Activity.adBannerContainer: LinearLayout?
    get() = findViewById(R.id.adBannerContainer)
