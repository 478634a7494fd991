/*
 * Colour helpers for drawing: one replaces the alpha byte of a packed ARGB colour, the other
 * renders a drawable resource into a new bitmap recoloured with one colour.
 */
package colors

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils as AndroidColorUtils

object ColorUtils {
    fun withAlpha(alpha: Int, color: Int): Int = AndroidColorUtils.setAlphaComponent(color, alpha)

    /** Draws the drawable [resId] tinted with [color]; an empty 1x1 bitmap when there is none. */
    fun tintIcon(res: Resources, resId: Int?, color: Int): Bitmap {
        // mutate keeps the colour filter off other users of the same cached drawable.
        val drawable = resId?.let { ResourcesCompat.getDrawable(res, it, null) }?.mutate()
            ?: return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // Drawables without an intrinsic size report -1, so they are drawn at 1 pixel to keep
        // createBitmap's sizes positive.
        val w = drawable.intrinsicWidth.coerceAtLeast(1)
        val h = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w, h)
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
