/*
 * Shared stateless listener that ignores every click, including a null view.
 */
package app.dashboard.card

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
