package wallpaper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralerix.data.model.pack.WallpaperEntry

/** The wallpaper part of a theme pack as the unlock panel shows it: images and unlock state. */
class WallpaperDetailViewModel : ViewModel() {
    val mutableUnlockState = MutableLiveData<Int?>()
    val unlockState: LiveData<Int?> = mutableUnlockState
    val mutableWallpaperList = MutableLiveData<List<WallpaperEntry>>()
    val wallpaperList: LiveData<List<WallpaperEntry>> = mutableWallpaperList

    /** True while an unlock is under way. */
    fun hasLockedItems() = mutableUnlockState.value == 2
}
