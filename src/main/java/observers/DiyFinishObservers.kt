/*
 * LiveData observers for the DIY theme finish page. Each PreviewPartObserver subclass pushes one
 * changed value into the preview's KeyboardViewLayout, through a lambda that has that layout as
 * receiver. ThemeLoadingObserver mirrors the loading flag in shared state. ThemeStateObserver
 * switches between the apply and unlock views by purchase state. The observers keep the activity
 * and read its binding on each change.
 */
package observers

import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.Observer
import com.bralerix.model.CustomTheme2
import com.bralerix.tortaren.DiyThemeSaveActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.preview.KeyboardViewLayout
import viewmodel.PurchaseState

/** Applies one part of the finish page's theme to its keyboard preview. */
open class PreviewPartObserver<T>(
    private val activity: DiyThemeSaveActivity,
    private val apply: KeyboardViewLayout.(T) -> Unit
) : Observer<T> {
    override fun onChanged(value: T) {
        // The preview view is looked up on every change. If diyKeyboard is absent, the value is
        // dropped rather than queued.
        activity.binding.themePreview.root.findViewById<KeyboardViewLayout>(R.id.diyKeyboard)?.apply(value)
    }
}

/**
 * Subclasses fix T and the layout call. Some share a call: ButtonStateObserver and OpacityObserver
 * both restyle key borders, and ColorObserver and TextColorObserver both set the text colour.
 */
class PreviewUpdateObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<Bitmap?>(a, { setKbBackground(it) })
class ButtonStateObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<CustomTheme2>(a, { setKeyBorderStyle(it) })
class KeyboardObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<CustomTheme2>(a, { setKbTextFont(it) })
class FunctionObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<CustomTheme2>(a, { setCurrentButtonEffect(it.buttonEffect) })
class ColorObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<CustomTheme2>(a, { setKbTextColor(it) })
class OpacityObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<CustomTheme2>(a, { setKeyBorderStyle(it) })
class TextColorObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<CustomTheme2>(a, { setKbTextColor(it) })
/**
 * The popup and blur values are not read; any change only redraws the preview.
 */
class PopupObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<CustomTheme2>(a, { refresh() })
class BlurObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<Int>(a, { refresh() })
/**
 * The sound and the tags are stored on the view as its content description and tag, not drawn.
 */
class SoundObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<String?>(a, { contentDescription = it })
class TagObserver(a: DiyThemeSaveActivity) : PreviewPartObserver<List<String>>(a, { tag = it })

/** Whether the finish page's theme is still loading. */
object ThemeLoadingObserver : Observer<Boolean> {
    // There is one shared object, so the last value observed by any page wins; only onChanged can
    // set it.
    var loading = false
        private set

    override fun onChanged(value: Boolean) {
        loading = value
    }
}

/** Locked (PURCHASE): the unlock overlay replaces the apply button; otherwise apply is shown. */
class ThemeStateObserver(private val activity: DiyThemeSaveActivity) : Observer<PurchaseState> {
    override fun onChanged(value: PurchaseState) = with(activity.binding) {
        val locked = value == PurchaseState.PURCHASE
        bgAdView.visibility = if (locked) View.VISIBLE else View.GONE
        tvAdUnlock.visibility = if (locked) View.VISIBLE else View.GONE
        tvDiyThemeSaveApply.visibility = if (locked) View.GONE else View.VISIBLE
        // The loading indicator is hidden once the theme is unlocked, but it is not shown again
        // when the state turns locked.
        if (!locked) loadingIV.visibility = View.GONE
    }
}

/** The preview is drawn by the observers above; nothing else is prepared before they run. */
class PreviewLoader
