// Stand-in for the preferences library's log (not served): writes to the host's log.
package org.kvstore.prefs.log

import android.util.Log

object PrefLog {
    fun d(message: String) {
        Log.d("PreferenceStore", message)
    }
}
