/*
 * View bindings for the theme detail, tryout, unlock sheet and item layouts: each holds a root
 * view and the child views that code reaches by ID. Bindings with an inflate or bind method find
 * every child through the private need helper. need throws NullPointerException naming the missing
 * ID, so a layout that lacks a listed view fails at once. The other bindings must be constructed
 * from views already found, including nested bindings.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bralerix.plugin.keyboard.KeyboardPreviewContainer
import com.bralerix.ui.tryout.TryoutToolbar
import com.bralerix.ui.weiget.CenterTextLayout
import com.bralerix.ui.weiget.StatusPageView
import com.google.android.material.appbar.AppBarLayout
import com.ikeyboard.theme.galaxy.rainbow.R

// Bindings of the theme detail, theme pack, unlock sheet and tryout layouts.

private fun <T : View> View.need(id: Int): T = ViewBindings.findChildViewById<T>(this, id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/**
 * Binds theme_style2_activity: the download progress bar and percentage, the unlock and download
 * frames, the preview, the name and status text, and a status page.
 */
class ThemeStyle2ActivityBinding(
    private val rootView: View, val appBarLayout: AppBarLayout, val recyclerList: RecyclerView,
    val pbDownloadPercent: ProgressBar, val tvDownloadPercent: TextView, val loadingBar: View, val btnUnlock: View,
    val ivClose: View, val statusView: StatusPageView, val tvAction: TextView, val ivPreview: ImageView,
    val tvName: TextView, val tvThemeStatus: TextView, val flUnlock: View, val flDownload: View
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ThemeStyle2ActivityBinding {
            // Always inflates with attachToParent false so that the children can be looked up
            // first; the parent still supplies the layout params.
            val v = inflater.inflate(R.layout.theme_style2_activity, parent, false)
            // With a null parent, the view stays unattached even when attachToParent is true.
            if (attachToParent) parent?.addView(v)
            // The arguments are positional, and each need call takes its view type from the
            // matching constructor parameter, so their order must follow the constructor. All
            // fourteen IDs are required.
            return ThemeStyle2ActivityBinding(
                v, v.need(R.id.appBarLayout), v.need(R.id.recyclerList), v.need(R.id.pbDownloadPercent),
                v.need(R.id.tvDownloadPercent), v.need(R.id.loadingBar), v.need(R.id.btnUnlock), v.need(R.id.ivClose),
                v.need(R.id.statusView), v.need(R.id.tvAction), v.need(R.id.ivPreview), v.need(R.id.tvName),
                v.need(R.id.tvThemeStatus), v.need(R.id.flUnlock), v.need(R.id.flDownload)
            )
        }
    }
}

/**
 * Binds tryout_keyboard_activity: a tryout toolbar, a text field to type into, the keyboard
 * preview container, an ad container and a wallpaper image.
 */
class TryoutKeyboardActivityBinding(
    private val rootView: View, val rootLayout: View, val toolBar: TryoutToolbar, val recyclerList: RecyclerView,
    val flPreview: View, val tvActivate: View, val etKeyboardTry: EditText,
    val keyboardContainer: KeyboardPreviewContainer, val adContainer: ViewGroup, val bgWallIV: ImageView
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TryoutKeyboardActivityBinding {
            // Inflated with no parent, so the root's layout attributes apply only once the caller
            // attaches the view, for example with setContentView.
            val v = inflater.inflate(R.layout.tryout_keyboard_activity, null, false)
            return TryoutKeyboardActivityBinding(
                v, v.need(R.id.rootLayout), v.need(R.id.toolBar), v.need(R.id.recyclerList), v.need(R.id.flPreview),
                v.need(R.id.tvActivate), v.need(R.id.etKeyboardTry), v.need(R.id.keyboardContainer),
                v.need(R.id.adContainer), v.need(R.id.bgWallIV)
            )
        }
    }
}

/**
 * Unlock sheet with apply, download and watch-ad controls and two nested progress bindings; it has
 * no factory, so the caller supplies every view.
 */
class UnlockSheetBinding(
    private val rootView: LinearLayoutCompat, val btnApply: AppCompatButton, val btnDownload: AppCompatButton,
    val btnUnlockAd: CenterTextLayout, val cardUnlockAd: CardView, val llUnlockContent: LinearLayout,
    val progressBarDownload: ProgressBarBinding, val progressLoading: ProgressBarBinding,
    val tvUnlockTitle: AppCompatTextView
) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * Theme pack unlock panel with paired plain and Finish-suffixed views, lock and unlock Group
 * views, and nested apply and progress bindings.
 */
class FragmentThemePackUnlockBinding(
    private val rootView: ConstraintLayout, val adContainer: CardView, val applyProgressBar: ApplyProgressBinding,
    val btnUnlock: CenterTextLayout, val flApply: FrameLayout, val flUnlock: FrameLayout,
    val ivArrowDown: AppCompatImageView, val ivArrowDownFinish: AppCompatImageView, val lockGroup: Group,
    val progressBar: ProgressBarBinding2, val panel: ConstraintLayout, val rvPack: RecyclerView,
    val tvApply: AppCompatTextView, val tvFindMore: AppCompatTextView, val unlockGroup: Group, val viewBg: View,
    val viewBgFinish: View, val viewDismiss: View, val viewDismissFinish: View, val viewSpace: View
) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * Wraps an included layout whose only bound child is the download progress bar.
 */
class ApplyProgressBinding(private val rootView: ConstraintLayout, val progressDownload: ProgressBar) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * Binding for a progress layout whose root is the given view itself, with one text child.
 */
class ProgressBarBinding2(private val rootView: View, val progressText: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Does not inflate: it wraps a view already in the hierarchy and throws if progressText is
         * absent beneath it.
         */
        @JvmStatic
        fun bind(view: View) = ProgressBarBinding2(view, view.need(R.id.progressText))
    }
}

/**
 * Keyboard item with two parallel sets of views, Select and UnSelect, each with a card, apply,
 * control, loading and unlock containers and progress text, plus one shared title.
 */
class KeyboardItemBinding(
    private val rootView: ConstraintLayout, val cardSelect: CardView, val cardUnSelect: CardView,
    val imgSelectThemePreview: AppCompatImageView, val imgUnSelectThemePreview: AppCompatImageView,
    val llSelectApply: LinearLayout, val llSelectControl: FrameLayout, val llSelectLoading: LinearLayout,
    val llSelectUnlock: LinearLayout, val llUnSelectApply: LinearLayout, val llUnSelectControl: FrameLayout,
    val llUnSelectLoading: LinearLayout, val llUnSelectUnlock: LinearLayout,
    val progressSelectText: AppCompatTextView, val progressUnSelectText: AppCompatTextView, val tvTitle: AppCompatTextView
) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * Wallpaper item laid out like KeyboardItemBinding, with home and lock screen images on each of
 * the two cards.
 */
class WallpaperItemBinding(
    private val rootView: ConstraintLayout, val cardSelect: CardView, val cardUnSelect: CardView,
    val ivSelectHomeWall: AppCompatImageView, val ivSelectLockWall: AppCompatImageView,
    val ivUnSelectHomeWall: AppCompatImageView, val ivUnSelectLockWall: AppCompatImageView,
    val llSelectApply: LinearLayout, val llSelectControl: FrameLayout, val llSelectLoading: LinearLayout,
    val llSelectUnlock: LinearLayout, val llUnSelectApply: LinearLayout, val llUnSelectControl: FrameLayout,
    val llUnSelectLoading: LinearLayout, val llUnSelectUnlock: LinearLayout,
    val progressSelectText: AppCompatTextView, val progressUnSelectText: AppCompatTextView, val tvTitle: AppCompatTextView
) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * Cool font item laid out like KeyboardItemBinding, with a cool font text view on each card in
 * place of an image.
 */
class CoolFontItemBinding(
    private val rootView: ConstraintLayout, val cardSelect: CardView, val cardUnSelect: CardView,
    val llSelectApply: LinearLayout, val llSelectControl: FrameLayout, val llSelectLoading: LinearLayout,
    val llSelectUnlock: LinearLayout, val llUnSelectApply: LinearLayout, val llUnSelectControl: FrameLayout,
    val llUnSelectLoading: LinearLayout, val llUnSelectUnlock: LinearLayout,
    val progressSelectText: AppCompatTextView, val progressUnSelectText: AppCompatTextView,
    val tvSelectCoolFont: AppCompatTextView, val tvTitle: AppCompatTextView, val tvUnSelectCoolFont: AppCompatTextView
) : ViewBinding {
    override fun getRoot() = rootView
}
