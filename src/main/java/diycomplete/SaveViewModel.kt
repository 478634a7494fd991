/*
 * Saves the finished DIY theme of the complete page and reports each step through LiveData. The
 * observer action classes consume those values and update the complete page's keyboard preview,
 * buttons and progress text, or open the finish page. save must run on the main thread because it
 * sets LiveData values directly; only the write itself moves to the IO dispatcher.
 */
package diycomplete

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralerix.model.CustomTheme2
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.complete.DiyThemeCompleteActivity
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import themeapply.ThemeState
import themesave.ThemeSaver
import viewmodel.DiyThemeViewModelFactory

/** Writes the finished DIY theme of the complete page and reports each step. */
class SaveViewModel(private val context: Context) : ViewModel() {
    val themeEvent = MutableLiveData<CustomTheme2>()
    val imageEvent = MutableLiveData<Bitmap?>()
    val unlockEvent = MutableLiveData<Set<String>>()
    val themeState = MutableLiveData<ThemeState>()
    val loadingEvent = MutableLiveData<Boolean>()

    /**
     * Returns null when the save fails. In that case only loadingEvent changes, first to true and
     * then to false.
     */
    suspend fun save(diyTheme: DiyCompleteTheme, unlockIds: Set<String>): ThemeState? {
        loadingEvent.value = true
        // The unlock ids are merged: "2,0" plus {"1"} gives "0,1,2". Empty pieces, such as those
        // from splitting "", are dropped, duplicates are removed, and a null value starts from an
        // empty list.
        diyTheme.unlockedTypes = ((diyTheme.unlockedTypes?.split(",") ?: emptyList()) + unlockIds)
            .filter { it.isNotEmpty() }.toSortedSet().joinToString(",")
        val state = withContext(Dispatchers.IO) { ThemeSaver.saveTheme(context, diyTheme) }
        loadingEvent.value = false
        // The events are posted in this order, so an observer of themeState sees the theme, image
        // and unlock values already set.
        if (state != null) {
            themeEvent.value = state.ownerTheme
            // An adjusted background is preferred over the original image.
            imageEvent.value = diyTheme.adjustImageBitmap ?: diyTheme.imageBitmap
            unlockEvent.value = unlockIds
            themeState.value = state
        }
        return state
    }
}

class ObserveThemeAction(private val activity: DiyThemeCompleteActivity) : (CustomTheme2) -> Unit {
    override fun invoke(theme: CustomTheme2) = activity.binding.keyboardView.setKeyBorderStyle(theme)
}

class ObserveImageAction(private val activity: DiyThemeCompleteActivity) : (Bitmap?) -> Unit {
    override fun invoke(image: Bitmap?) = activity.binding.keyboardView.setKbBackground(image)
}

/** Once parts were unlocked, the action button saves. */
class ObserveUnlockAction(private val activity: DiyThemeCompleteActivity) : (Set<String>) -> Unit {
    override fun invoke(ids: Set<String>) {
        // An empty set leaves the button text unchanged.
        if (ids.isNotEmpty()) activity.binding.btnAction.setText(R.string.custom_save)
    }
}

/** Remembers the id of the last theme saved from the complete page. */
object ObserveCloseAction : (ThemeState) -> Unit {
    var lastThemeId: String? = null

    override fun invoke(state: ThemeState) {
        // Each save overwrites the previous id.
        lastThemeId = state.currentThemeId
    }
}

class ObserveLoadingAction(private val activity: DiyThemeCompleteActivity) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        // This only ever shows the progress view; a false value leaves it as it is.
        if (loading) activity.binding.progressBar.root.visibility = View.VISIBLE
    }
}

class ObserveErrorAction(private val activity: DiyThemeCompleteActivity) : (Event<Boolean>) -> Unit {
    override fun invoke(event: Event<Boolean>) {
        // The event is consumed, so delivering the same event again does not show the error twice.
        if (event.getContentIfNotHandled() == true) activity.showSaveError()
    }
}

/** While a part waits for its unlock ad, the progress tells the user to watch it. */
class ObserveDialogAction(private val activity: DiyThemeCompleteActivity) : (Boolean) -> Unit {
    override fun invoke(waiting: Boolean) {
        activity.binding.progressBar.tvContent.setText(
            if (waiting) R.string.unlock_keyboard_theme_hint_text else R.string.diy_save_theme_progress_text
        )
    }
}

class ObserveProgressAction(private val activity: DiyThemeCompleteActivity) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        // The percentage is appended to the progress text; for example, 40 adds " 40%".
        activity.binding.progressBar.tvContent.text = activity.getString(R.string.diy_save_theme_progress_text) + " $progress%"
    }
}

/** The theme is saved: the finish page opens and the DIY screens close. */
class ObserveSaveAction(private val activity: DiyThemeCompleteActivity) : (ThemeState) -> Unit {
    override fun invoke(state: ThemeState) {
        // This passes false where the part-save page passes its locked flag.
        activity.startActivity(DiyThemeViewModelFactory.intent(activity, state.currentThemeId, false))
        // The back press closes the complete page after the finish page has been started.
        activity.onBackPressedDispatcher.onBackPressed()
    }
}
