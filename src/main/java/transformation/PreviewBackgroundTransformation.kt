/*
 * Glide transformation that center-crops a bitmap to the target size through
 * TransformationUtils.centerCrop, reusing bitmaps from the pool. It takes no parameters, so all
 * instances are equal and share one fixed cache key.
 */
package transformation

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** The home header background: the keyboard screenshot cropped to fill the header. */
class PreviewBackgroundTransformation : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // This key must differ from other transformations' keys, or their cached results would
        // collide.
        messageDigest.update("transformation.PreviewBackgroundTransformation".toByteArray())
    }

    override fun equals(other: Any?) = other is PreviewBackgroundTransformation
    override fun hashCode() = javaClass.name.hashCode()
}
