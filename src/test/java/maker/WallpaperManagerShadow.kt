package maker

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/**
 * Robolectric's own WallpaperManager shadow cannot load on SDK 35 here (it needs an SDK 36 class);
 * this one records the bitmaps set, by target flag.
 */
@Implements(WallpaperManager::class)
class WallpaperManagerShadow {
    @Implementation
    fun setBitmap(bitmap: Bitmap?, crop: Rect?, allowBackup: Boolean, which: Int): Int {
        for (flag in intArrayOf(WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK)) if (which and flag != 0) set[flag] = bitmap!!
        return 1
    }

    companion object {
        val set = mutableMapOf<Int, Bitmap>()

        @JvmStatic
        @Implementation
        fun getInstance(context: Context): WallpaperManager = Shadow.newInstanceOf(WallpaperManager::class.java)
    }
}
