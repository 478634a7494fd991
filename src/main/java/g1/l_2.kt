package g1

import com.bumptech.glide.load.engine.DiskCacheStrategy

/** Disk-cache strategy for images that must be read fresh each time. */
object l_2 {
    @JvmField
    val b: DiskCacheStrategy = DiskCacheStrategy.NONE
}
