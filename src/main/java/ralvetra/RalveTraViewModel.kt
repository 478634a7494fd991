package ralvetra

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralerix.data.model.pack.PackItem
import com.kika.kikaguide.moduleBussiness.Lock
import event.Event

/** Tells the host that the unlock panel finished sliding out. */
interface RalveTraUnlockCallback {
    fun onUnlockPanelHidden()
}

/** One resource row of the unlock panel, by type ("keyboard", "wallpaper", "cool_font"). */
class UnlockStateEntry(val type: String)

/** Pack-level state of the unlock panel. */
class RalveTraViewModel : ViewModel() {
    val unlockPanelVisible = MutableLiveData<Boolean>()
    val progress = MutableLiveData<Int?>()
    val dismissEvent = MutableLiveData<Event<Boolean>>()
    /** The pack's lock while it is locked; null once unlocked or free. */
    var unlockInfo: Lock? = null
    var selectedType: String? = "keyboard"
    var unlockStates: List<UnlockStateEntry> = emptyList()
        private set
    var ralveTraItem: PackItem? = null
        set(value) {
            field = value
            unlockInfo = value?.lock?.takeIf { it.type != 0 }
            unlockStates = listOfNotNull(
                UnlockStateEntry("keyboard").takeIf { value?.keyboardPackage != null },
                UnlockStateEntry("wallpaper").takeIf { value?.wallContent != null || value?.lockContent != null },
                UnlockStateEntry("cool_font").takeIf { value?.fontContent != null }
            )
        }
}
