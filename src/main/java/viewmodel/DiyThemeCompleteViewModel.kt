/*
 * Backs the DIY theme finish page. On creation it loads the saved theme off the main thread,
 * decides whether the theme must still be paid for, and sends the theme to one LiveData for each
 * preview section. A factory builds it from the launch intent's theme id and locked flag, and
 * reloadPreview runs the same load again after an unlock.
 */
package viewmodel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import billing.Billing
import com.bralerix.model.CustomTheme2
import com.bralerix.plugin.manager.App
import com.bralerix.tortaren.DiyThemeSaveActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import themeapply.ThemeState
import themesave.ThemeSaver

/** PURCHASE: the theme still has locked parts and is not paid for; FREE: it may be applied. */
enum class PurchaseState { PURCHASE, FREE }

/**
 * The DIY finish page's theme, loaded from the saved files named by the launch intent, split into
 * the preview parts, with its purchase (unlock) state.
 */
class DiyThemeCompleteViewModel(private val context: Context, private val themeId: String?, private var locked: Boolean) :
    ViewModel() {
    /**
     * Null until the first load finishes; it stays null when themeId is null.
     */
    var themeState: ThemeState? = null
        private set
    val customTheme: CustomTheme2? get() = themeState?.ownerTheme
    val applyResult = MutableLiveData<Boolean>()
    val purchaseLiveData = MutableLiveData<PurchaseState>()
    val loadingState = MutableLiveData<Boolean>()
    val previewState = MutableLiveData<Bitmap?>()
    val buttonState = MutableLiveData<CustomTheme2>()
    val keyboardState = MutableLiveData<CustomTheme2>()
    val functionState = MutableLiveData<CustomTheme2>()
    val colorState = MutableLiveData<CustomTheme2>()
    val opacityState = MutableLiveData<CustomTheme2>()
    val soundState = MutableLiveData<String?>()
    val textColorState = MutableLiveData<CustomTheme2>()
    val blurState = MutableLiveData<Int>()
    val popupState = MutableLiveData<CustomTheme2>()
    val tagsState = MutableLiveData<List<String>>()

    init {
        reload()
    }

    /** The unlock ad's reward was earned: the theme is unlocked and shown again. */
    fun reloadPreview() {
        // Cleared before reloading so that the purchase check yields FREE even without a billing
        // purchase.
        locked = false
        reload()
    }

    private fun reload() {
        loadingState.value = true
        viewModelScope.launch {
            // The disk load runs on IO; the rest of the coroutine is back on the view model's main
            // scope, so value can be set directly.
            val state = themeId?.let { withContext(Dispatchers.IO) { ThemeSaver.load(context, it) } }
            themeState = state
            // PURCHASE only when the theme is locked and the diy_theme SKU is unpaid: locked and
            // unpaid gives PURCHASE, and either one false gives FREE. This is set even when no
            // theme was loaded.
            purchaseLiveData.value =
                if (locked && !Billing.isPaid(DIY_THEME_SKU)) PurchaseState.PURCHASE else PurchaseState.FREE
            state?.ownerTheme?.let { theme ->
                theme.isSaved = ThemeSaver.savedThemes(context, "diy").contains(theme.id)
                previewState.value = state.background
                // Every section LiveData receives the same theme object, and each preview part
                // reads its own fields; sound, blur and tags are sent as separate values.
                listOf(buttonState, keyboardState, functionState, colorState, opacityState, textColorState, popupState)
                    .forEach { it.value = theme }
                soundState.value = theme.sound
                blurState.value = theme.blur
                // listOfNotNull drops a missing font or sound; with no font and sound x the list
                // is [diy, x].
                tagsState.value = listOfNotNull("diy", theme.fontName, theme.sound)
            }
            loadingState.value = false
        }
    }

    companion object {
        const val DIY_THEME_SKU = "diy_theme"
    }
}

/** Builds the finish page's view model from its launch intent (extras "theme_id", "locked"). */
class DiyThemeViewModelFactory(private val intent: Intent) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DiyThemeCompleteViewModel(
        App.getContext(), intent.getStringExtra("theme_id"), intent.getBooleanExtra("locked", false)
    ) as T

    companion object {
        fun intent(context: Context, themeId: String?, locked: Boolean) = Intent(context, DiyThemeSaveActivity::class.java)
            .putExtra("theme_id", themeId).putExtra("locked", locked)
    }
}
