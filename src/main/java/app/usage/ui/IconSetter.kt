/*
 * An Rx mapping function that shows each Drawable it receives in the held ImageView.
 */
package app.usage.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import io.reactivex.functions.Function

class IconSetter(private val imageView: ImageView) : Function<Drawable, Unit> {
    override fun apply(item: Drawable) {
        imageView.setImageDrawable(item)
    }
}
