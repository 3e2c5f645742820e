package app.usage.ui

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.widget.ImageView
import m.a.u.d

class AppIconMapper(private val imageView: ImageView, private val appInfo: ApplicationInfo) : d<Int, Drawable?> {
    /**
     * The Int item is ignored; the icon always comes from appInfo.
     */
    override fun a(item: Int) = appInfo.loadIcon(imageView.context.packageManager)

}
