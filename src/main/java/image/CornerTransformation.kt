/*
 * Glide transformation that rounds a bitmap's corners by a fixed pixel radius; that radius also
 * drives the disk-cache key, equality and hash, so instances with equal radii count as the same
 * transformation.
 */
package image

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Rounds the image's corners by [radius] px. */
class CornerTransformation(private val radius: Int) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The radius is part of the key, so results for radius 8 and radius 12 get separate cache
        // entries.
        messageDigest.update("image.CornerTransformation$radius".toByteArray())
    }

    override fun equals(other: Any?) = other is CornerTransformation && other.radius == radius
    override fun hashCode() = radius + 31
}
