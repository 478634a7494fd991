// Stand-in for the maker's wallpaper-pack module: one wallpaper's content (image, home or lock
// screen, kind), and the plain engine its live-wallpaper services share.
package com.kk.wallpaper.pack

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import java.io.File

class WallpaperContent(val imageUrl: String?, private val isLock: Boolean = false, val type: String = "static") {
    fun isLockWallpaper() = isLock

    companion object {
        /** The image a live wallpaper draws, written by the app before the picker opens. */
        const val LIVE_FILE = "live_wallpaper"
    }
}

/** A live wallpaper that draws its image plainly, scaled to the surface (no renderer). */
open class PlainImageWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = object : Engine() {
        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            val bitmap = BitmapFactory.decodeFile(File(filesDir, WallpaperContent.LIVE_FILE).path) ?: return
            val canvas = holder.lockCanvas() ?: return
            canvas.drawBitmap(bitmap, null, Rect(0, 0, width, height), null)
            holder.unlockCanvasAndPost(canvas)
        }
    }
}
