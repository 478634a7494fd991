package coolfont

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Unlock state (1 locked, 2 unlocking, 3 ready) and glyphs of a theme pack's cool font. */
class DiyThemeCompleteViewModel : ViewModel() {
    val mutableUnlockState = MutableLiveData<Int?>()
    val unlockState: LiveData<Int?> = mutableUnlockState
    var coolFontResource: CoolFontResource? = null

    /** True while an unlock is under way. */
    fun hasLockedItems() = mutableUnlockState.value == 2
}
