// Stand-in for Tray's log (not served): writes to the host's log.
package net.grandcentrix.tray.core

import android.util.Log

object TrayLog {
    fun v(message: String) {
        Log.v("Tray", message)
    }
}
