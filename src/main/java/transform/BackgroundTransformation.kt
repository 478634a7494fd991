/*
 * Glide transformation that blurs a bitmap for use as a background. transform shrinks it to a
 * quarter of each side, runs a horizontal then a vertical box blur over its ARGB pixels, and
 * scales the result to the requested size. The two one-dimensional passes together make a square
 * box blur. radius feeds both the blur and the cache key, so equals, hashCode and
 * updateDiskCacheKey must agree on it.
 */
package transform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Blurs the image (radius in px of a box blur on a downscaled copy) for a page background. */
class BackgroundTransformation(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A quarter of each side, at least 1 px: 1080x1920 becomes 270x480, and a 3 px wide image
        // still gets width 1.
        val w = maxOf(1, toTransform.width / 4)
        val h = maxOf(1, toTransform.height / 4)
        val small = Bitmap.createScaledBitmap(toTransform, w, h, true)
        val src = IntArray(w * h).also { small.getPixels(it, 0, w, 0, 0, w, h) }
        // The radius shrinks with the image: 20 gives 5, and anything under 8 is clamped to 1.
        val r = maxOf(1, radius / 4)
        val pass = boxBlur(boxBlur(src, w, h, r, true), w, h, r, false)
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(pass, 0, w, 0, 0, w, h)
        return Bitmap.createScaledBitmap(out, outWidth, outHeight, true)
    }

    private fun boxBlur(px: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean): IntArray {
        val out = IntArray(px.size)
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        for (line in 0 until lines) {
            for (i in 0 until len) {
                var a = 0; var red = 0; var g = 0; var b = 0; var n = 0
                // The window is clipped at the ends of the line, so edge pixels average fewer
                // samples: at i = 0 with r = 5, n is 6.
                for (k in maxOf(0, i - r)..minOf(len - 1, i + r)) {
                    // Row-major index: along a row in the horizontal pass, down a column in the
                    // vertical one.
                    val c = px[if (horizontal) line * w + k else k * w + line]
                    // ushr keeps alpha unsigned, so each channel adds 0..255.
                    a += c ushr 24; red += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff; n++
                }
                // Every channel average stays within 0..255, so the packed value is a valid ARGB
                // int.
                out[if (horizontal) line * w + i else i * w + line] = (a / n shl 24) or (red / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
        return out
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Includes radius, so blurs with different radii are cached apart.
        messageDigest.update("transform.BackgroundTransformation$radius".toByteArray())
    }

    override fun equals(other: Any?) = other is BackgroundTransformation && other.radius == radius

    override fun hashCode() = 31 * javaClass.name.hashCode() + radius
}
