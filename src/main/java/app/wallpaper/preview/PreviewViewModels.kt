/*
 * WallpaperPreviewViewModel loads the full wallpaper by key from WallpaperRepository and publishes
 * loading, error, wallpaper, content and entry type through LiveData. Its track methods send
 * analytics events tagged with the page name and the wallpaper key. PreviewViewModel keeps the
 * preview page's tilt-check flag and its one-shot events. Both set LiveData values directly, so
 * their methods must be called on the main thread.
 */
package app.wallpaper.preview

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import backend.analytics.AnalyticsBackend
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.data.model.wallpaper.isLocked
import com.kk.wallpaper.pack.WallpaperContent
import repository.WallpaperRepository
import util.Event

/** The previewed wallpaper: fetched from the content server, its layout content and entry type. */
class WallpaperPreviewViewModel : ViewModel() {
    var wallpaper: Wallpaper? = null

    private val loadingData = MutableLiveData<Boolean>()
    val loadingLiveData: LiveData<Boolean> = loadingData
    private val errorData = MutableLiveData<Boolean>()
    val errorLiveData: LiveData<Boolean> = errorData
    val previewWallpaperData = MutableLiveData<Wallpaper>()
    val previewWallpaper: LiveData<Wallpaper> = previewWallpaperData
    private val contentData = MutableLiveData<WallpaperContent>()
    val contentLiveData: LiveData<WallpaperContent> = contentData
    /** 1 set, 2 locked, 4 unlocked here. */
    val entryTypeData = MutableLiveData<Int>()
    val entryTypeLiveData: LiveData<Int> = entryTypeData

    fun loadContent() {
        // Does nothing until a wallpaper is set; the entry type is 2 for a locked wallpaper and 1
        // otherwise.
        val current = wallpaper ?: return
        contentData.value = WallpaperContent(current.content.imageUrl, false, current.content.type)
        entryTypeData.value = if (current.isLocked()) 2 else 1
    }

    /**
     * Loading is set true and error false before the fetch. A null result leaves wallpaper
     * unchanged and only raises the error flag. On success, content and entry type are derived
     * through loadContent.
     */
    suspend fun fetchWallpaper(w: Wallpaper) {
        loadingData.value = true
        errorData.value = false
        val full = WallpaperRepository.getWallpaper(w.key)
        loadingData.value = false
        if (full == null) {
            errorData.value = true
            return
        }
        wallpaper = full
        previewWallpaperData.value = full
        loadContent()
    }

    fun trackClick(args: Bundle?, action: String) = track(args, action)

    fun trackAction(args: Bundle?, action: String) = track(args, action)

    /**
     * The action is prefixed, so "apply" is sent as "find_more_apply".
     */
    fun trackShow(args: Bundle?, action: String) = track(args, "find_more_$action")

    private fun track(args: Bundle?, action: String) {
        // Missing arguments or no wallpaper send null for page_name or key.
        AnalyticsBackend.send("wallpaper_preview", action, mapOf("page_name" to args?.getString("page_name"), "key" to wallpaper?.key))
    }
}

/** Tilt check and guide of the preview page. */
class PreviewViewModel : ViewModel() {
    var pendingOrientationCheck = false
    val orientationEvent = MutableLiveData<Event<Boolean>>()
    var entryFrom: Int? = null
    var wallpaper: Wallpaper? = null
    val guideVisible = MutableLiveData<Boolean>()
    val slideInEvent = MutableLiveData<Event<Boolean>>()

    /** Every wallpaper arms the tilt check that hides the guide and reveals "find more". */
    fun loadPreviewState(w: Wallpaper) {
        pendingOrientationCheck = true
    }

    fun handleOrientation() {
        slideInEvent.value = Event(true)
    }
}
