/*
 * Decodes an image Uri on the IO dispatcher and sets it as the system wallpaper. applying is true
 * while the work runs; then either setResult receives the requested target or error receives the
 * failure.
 */
package puzzle.wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Sets an image as the system wallpaper: which = 1 home screen, 2 lock screen, null both. */
class SetWallpaperViewModel : ViewModel() {
    val applying = MutableLiveData<Boolean>()
    val setResult = MutableLiveData<Int?>()
    val error = MutableLiveData<Throwable>()

    fun setWallpaper(context: Context, uri: Uri?, which: Int?) {
        applying.value = true
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    // A null Uri or an undecodable stream throws inside runCatching, so the
                    // failure ends up in error rather than crashing.
                    val bitmap = context.contentResolver.openInputStream(requireNotNull(uri) { "no image" })
                        ?.use { BitmapFactory.decodeStream(it) } ?: throw IllegalArgumentException("cannot decode $uri")
                    val manager = WallpaperManager.getInstance(context)
                    // Before API 24 the target flags do not exist: the bitmap is set without
                    // choosing screens, and which is ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        manager.setBitmap(bitmap, null, true, which ?: (WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK))
                    } else {
                        manager.setBitmap(bitmap)
                    }
                }
            }
            applying.value = false
            result.onSuccess { setResult.value = which }.onFailure { error.value = it }
        }
    }
}
