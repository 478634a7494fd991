package ralvetra

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralerix.data.model.pack.PackItem
import contenttype.WallpaperType

/** Shared state of the theme-pack screen: the pack, which type is unlocking, a pending apply, applied/ready types. */
class PackViewModel : ViewModel() {
    var packItem: PackItem? = null
    val unlockingType = MutableLiveData<WallpaperType>()
    val appliedTypes = mutableSetOf<String>()
    val readyTypes = mutableSetOf<String>()
    private var applyPending = false

    fun isApplyPending() = applyPending

    fun consumeApplyPending() {
        applyPending = false
    }

    fun onWallpaperApplied(key: String) {
        appliedTypes += key
    }

    fun onContentReady(key: String) {
        readyTypes += key
    }
}
