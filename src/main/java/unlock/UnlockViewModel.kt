package unlock

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralerix.data.model.wallpaper.Wallpaper

/**
 * Unlock-flow state shared by a detail page, its unlock/download popup and preview pages:
 * unlock request/click events, unlocked → apply event, download progress, unlock state
 * (0 locked, 1 downloading, 2 downloaded).
 */
class UnlockViewModel : ViewModel() {
    var wallpaper: Wallpaper? = null

    val unlockState = MutableLiveData(0)
    val unlocking = MutableLiveData(false)
    val progress = MutableLiveData(0)
    val downloadFailed = MutableLiveData(false)
    val unlockEvent = MutableLiveData<Unit>()
    val unlockClickEvent = MutableLiveData<Unit>()
    val applyEvent = MutableLiveData<Boolean>()

    fun updateUnlockState(state: Int) {
        unlockState.value = state
    }

    /** The user asked to unlock: the click is tracked, then the page runs its unlock. */
    fun requestUnlock() {
        unlockClickEvent.value = Unit
        unlockEvent.value = Unit
    }

    fun setUnlocking(unlocking: Boolean) {
        this.unlocking.value = unlocking
    }

    fun updateProgress(progress: Int) {
        this.progress.value = progress
    }

    fun onDownloadComplete() {
        unlocking.value = false
        unlockState.value = 2
    }

    /** The item is unlocked (or downloaded) and should be applied. */
    fun apply() {
        applyEvent.value = true
    }
}
