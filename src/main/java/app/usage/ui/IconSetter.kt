package app.usage.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import m.a.u.d

class IconSetter(private val imageView: ImageView) : d<Drawable, Unit> {
    /**
     * Replaces whatever drawable the view currently shows.
     */
    override fun a(item: Drawable) {
        imageView.setImageDrawable(item)
    }
}
