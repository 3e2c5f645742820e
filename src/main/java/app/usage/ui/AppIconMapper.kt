/*
 * An Rx mapping function that ignores its Int input and loads the app's icon through the ImageView
 * context's package manager.
 */
package app.usage.ui

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.widget.ImageView
import io.reactivex.functions.Function

class AppIconMapper(private val imageView: ImageView, private val appInfo: ApplicationInfo) : Function<Int, Drawable> {
    override fun apply(item: Int): Drawable = appInfo.loadIcon(imageView.context.packageManager)

}
