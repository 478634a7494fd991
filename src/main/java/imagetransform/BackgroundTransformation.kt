/*
 * Glide transformation that center-crops a bitmap to the target size and lays a translucent black
 * fill over it; the constant ID gives every instance the same cache key and hash, and any two
 * instances compare equal.
 */
package imagetransform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Crops the wallpaper to the view and dims it, so the tryout rows stay readable over it. */
class BackgroundTransformation : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // Canvas drawing needs a mutable bitmap, so an immutable crop is first copied to a mutable
        // ARGB_8888 one.
        val out = if (cropped.isMutable) cropped else cropped.copy(Bitmap.Config.ARGB_8888, true)
        // Alpha 80 out of 255 covers every pixel with about 31% black.
        Canvas(out).drawColor(Color.argb(80, 0, 0, 0))
        return out
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(ID)

    override fun equals(other: Any?) = other is BackgroundTransformation
    override fun hashCode() = ID.contentHashCode()

    companion object {
        private val ID = "imagetransform.BackgroundTransformation".toByteArray()
    }
}
