package wallpaper.detail

import android.app.WallpaperManager
import android.content.Context
import android.graphics.BitmapFactory
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bralerix.data.model.pack.PackItem
import com.bralerix.data.model.pack.WallPackContent
import com.kk.wallpaper.pack.WallpaperContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.WallpaperRepository
import util.Event
import java.io.File

/** Permission result of the pack-wallpaper apply: on grant the activity's WallpaperViewModel applies. */
class PermissionCallback(private val fragment: WallpaperDetailFragment) {
    fun onResult(granted: Boolean) {
        if (!granted) return
        ViewModelProvider(fragment.requireActivity()).get(WallpaperViewModel::class.java)
            .onPermissionGranted(fragment.requireContext().applicationContext)
    }
}

/**
 * The wallpapers of a theme pack: home and lock images, their kind from the content server
 * (wallpaper/pack/<key>.json), unlock state (1 locked, 2 loading, 3 ready) and the apply flow.
 */
class WallpaperViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val loadFailed = MutableLiveData<Boolean>()
    val wallpapers = MutableLiveData<List<WallpaperContent>>()
    val unlockState = MutableLiveData<Int>()
    /** Follows unlockState; 8 while the image is downloaded for applying. */
    val buttonState = MediatorLiveData<Int>().apply { addSource(unlockState) { value = it } }
    val requestEvent = MutableLiveData<Event<Unit>>()
    val unlockRequest = MutableLiveData<Event<Unit>>()
    val parallaxEvent = MutableLiveData<Event<Unit>>()
    val gravityEvent = MutableLiveData<Event<Unit>>()
    val videoEvent = MutableLiveData<Event<Unit>>()
    var packItem: PackItem? = null
    val wallPackContent = WallPackContent()
    var openSourcePage = false
    private var kind = "static"

    fun isLocked() = unlockState.value == 1

    fun refreshWallpapers() {
        wallpapers.value = listOfNotNull(
            wallPackContent.wallContent?.let { WallpaperContent(it.imageUrl, false, kind) },
            wallPackContent.lockContent?.let { WallpaperContent(it.imageUrl, true, kind) }
        )
    }

    suspend fun fetchWallpaperPack() {
        val key = wallPackContent.key ?: return
        loading.value = true
        loadFailed.value = false
        val type = WallpaperRepository.getPackType(key)
        loading.value = false
        if (type == null) {
            loadFailed.value = true
            return
        }
        kind = type
        refreshWallpapers()
        unlockState.value = if (WallpaperRepository.isUnlocked(key)) 3 else 1
    }

    fun loadWallpaperPack() {
        viewModelScope.launch { fetchWallpaperPack() }
    }

    /** Asks the pack host to unlock: the pack is unlocked as a whole, with its rewarded ad. */
    fun unlockButtonClick() {
        unlockRequest.value = Event(Unit)
    }

    fun applyAction() {
        requestEvent.value = Event(Unit)
    }

    /**
     * Downloads the home image; a live kind goes to the live wallpaper's image file and opens
     * the system picker through its event, a static one is set through WallpaperManager.
     */
    fun onPermissionGranted(context: Context) {
        val url = wallPackContent.wallContent?.imageUrl ?: return
        buttonState.value = 8
        val live = kind == "parallax" || kind == "gravity" || kind == "video"
        val dest = File(context.filesDir, if (live) WallpaperContent.LIVE_FILE else "pack_wallpaper")
        viewModelScope.launch {
            val file = WallpaperRepository.download(url, dest)
            buttonState.value = 3
            file ?: return@launch
            if (live) {
                (if (kind == "parallax") parallaxEvent else if (kind == "gravity") gravityEvent else videoEvent).value = Event(Unit)
            } else withContext(Dispatchers.IO) {
                BitmapFactory.decodeFile(file.path)?.let { WallpaperManager.getInstance(context).setBitmap(it) }
            }
        }
    }
}
