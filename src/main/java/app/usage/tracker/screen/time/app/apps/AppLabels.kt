/*
 * Loads the second, minute and hour unit labels for app limits from string resources once, on
 * first read, through the application instance.
 */
package app.usage.tracker.screen.time.app.apps

import app.usage.tracker.screen.time.app.OneApplication
import app.usage.tracker.screen.time.app.R

object AppLabels {

    val s by lazy {
        OneApplication.instance.getString(R.string.app_limit_s)
    }

    val m by lazy {
        OneApplication.instance.getString(R.string.app_limit_m)
    }

    val h by lazy {
        OneApplication.instance.getString(R.string.app_limit_h)
    }

}
