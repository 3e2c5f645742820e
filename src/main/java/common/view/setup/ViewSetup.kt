/*
 * init must run before appContext is read; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
package common.view.setup

import android.content.Context

/**
 * Keeps the application context for views built outside an activity, such as floating windows.
 */
object ViewSetup {

    lateinit var appContext: Context
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
    }
}
