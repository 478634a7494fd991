/*
 * Saves a DIY theme that copies only its unlocked parts. Part "0" is the background image and
 * blur, "1" the key border, "2" the text style, "3" the sound and "4" the button effect. save
 * builds a new theme from those parts, writes it on the IO dispatcher and posts progress, error,
 * theme, state and result to LiveData. The observer classes show the saved key style, toggle the
 * progress and action button, show errors, and open the finish page with a flag saying whether any
 * part stayed locked.
 */
package diysave

import android.content.Context
import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bralerix.model.CustomTheme2
import com.quaberia.diy.theme.complete.DiyPartSaveActivity
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import themeapply.ThemeState
import themesave.ThemeSaver

/** Saves a DIY theme with only its unlocked parts; the locked ones keep the default style. */
class SaveViewModel(private val context: Context) : ViewModel() {
    val themeLiveData = MutableLiveData<CustomTheme2>()
    val resultLiveData = MutableLiveData<ThemeState>()
    val progressLiveData = MutableLiveData<Boolean>()
    val stateLiveData = MutableLiveData<ThemeState>()
    val errorLiveData = MutableLiveData<Boolean>()

    fun save(diyTheme: DiyCompleteTheme?, unlocked: Set<String>) {
        val source = diyTheme?.theme
        // A missing theme only posts an error; the progress view is left untouched.
        if (diyTheme == null || source == null) {
            errorLiveData.value = true
            return
        }
        progressLiveData.value = true
        viewModelScope.launch {
            val part = DiyCompleteTheme(partTheme(source, unlocked)).apply {
                // With "0" unlocked, the adjusted or original image is used; otherwise the default
                // image is used.
                imageBitmap = if ("0" in unlocked) diyTheme.adjustImageBitmap ?: diyTheme.imageBitmap else diyTheme.defaultImageBitmap
                // The ids are joined in the set's own iteration order and are not sorted.
                unlockedTypes = unlocked.joinToString(",")
                track = diyTheme.track
            }
            val state = withContext(Dispatchers.IO) { ThemeSaver.saveTheme(context, part) }
            // Progress turns off before either outcome, so ProgressObserver brings the action
            // button back in both cases.
            progressLiveData.value = false
            if (state == null) {
                errorLiveData.value = true
            } else {
                themeLiveData.value = part.theme
                // stateLiveData is set before resultLiveData, whose observer leaves the page.
                stateLiveData.value = state
                resultLiveData.value = state
            }
        }
    }

    private fun partTheme(source: CustomTheme2, unlocked: Set<String>) = CustomTheme2().apply {
        if ("0" in unlocked) blur = source.blur
        if ("1" in unlocked) {
            setKeyBorderStyle(source.keyBorderStyle, source.buttonInfo)
            keyBorderOpacity = source.keyBorderOpacity
        }
        if ("2" in unlocked) {
            textColor = source.textColor
            textAlpha = source.textAlpha
            fontName = source.fontName
            fontPath = source.fontPath
        } else {
            // Locked text falls back to white. The other locked parts keep the values that a new
            // CustomTheme2 starts with.
            textColor = Color.WHITE
        }
        if ("3" in unlocked) sound = source.sound
        if ("4" in unlocked) buttonEffect = source.buttonEffect
    }
}

/** Shows the saved theme's key style on the page's keyboard. */
class ThemeObserver(private val activity: DiyPartSaveActivity) : (CustomTheme2) -> Unit {
    override fun invoke(theme: CustomTheme2) {
        activity.binding.keyboardView.setKeyBorderStyle(theme)
    }
}

/** Opens the DIY finish page for the saved theme and closes the DIY screens. */
class ResultObserver(private val activity: DiyPartSaveActivity) : (ThemeState) -> Unit {
    override fun invoke(state: ThemeState) {
        // This is true if the page's unlockedTypes lacks any of "0" to "4", so one missing part
        // counts as locked.
        val locked = (0..4).any { it.toString() !in activity.unlockedTypes }
        activity.startActivity(viewmodel.DiyThemeViewModelFactory.intent(activity, state.currentThemeId, locked))
        activity.finishActivity(true)
    }
}

class ProgressObserver(private val activity: DiyPartSaveActivity) : (Boolean) -> Unit {
    override fun invoke(saving: Boolean) {
        activity.binding.progressBar.root.visibility = if (saving) android.view.View.VISIBLE else android.view.View.GONE
        activity.binding.btnAction.visibility = if (saving) android.view.View.GONE else android.view.View.VISIBLE
    }
}

/** Observer of the part-save page's saved state; the page reads the state from the view model. */
object StateObserver : (ThemeState) -> Unit {
    /**
     * Does nothing with the state.
     */
    override fun invoke(state: ThemeState) {}
}

class ErrorObserver(private val activity: DiyPartSaveActivity) : (Boolean) -> Unit {
    override fun invoke(failed: Boolean) {
        // false leaves the page unchanged.
        if (failed) activity.showSaveError()
    }
}
