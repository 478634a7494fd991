/*
 * Bindings for the puzzle wallpaper screen, its result page and its set-as dialog. Only
 * PuzzleWallpaperBinding builds itself: inflate makes the layout with no parent, then resolves six
 * children in order inside a run block. id moves forward before each lookup, so a failure exits
 * early and the NullPointerException names the missing resource. The other two classes take ready
 * views, and @JvmField exposes every field to Java without getters.
 */
package databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bralerix.ui.maker.PhotoMakerViewContainer
import com.ikeyboard.theme.galaxy.rainbow.R

class ActivityPuzzleWallpaperResultBinding(
    private val rootView: ConstraintLayout,
    @JvmField val adContainer: CardView,
    @JvmField val bgPreview: AppCompatImageView,
    @JvmField val flContent: FrameLayout,
    @JvmField val flTitle: FrameLayout,
    @JvmField val ivClose: AppCompatImageView,
    @JvmField val ivResult: AppCompatImageView,
    @JvmField val tvApply: AppCompatTextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}

/**
 * Three set-as choices plus a progress bar; the binding holds them but attaches no behaviour.
 */
class DialogPuzzleWallpaperSetBinding(
    private val rootView: ConstraintLayout,
    @JvmField val adContainer: CardView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val setAsBothTV: AppCompatTextView,
    @JvmField val setAsLockscreenTV: AppCompatTextView,
    @JvmField val setAsWallpaperTV: AppCompatTextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}

class PuzzleWallpaperBinding(
    private val rootView: ConstraintLayout,
    @JvmField val adContainer: CardView,
    @JvmField val flContent: FrameLayout,
    @JvmField val flLoading: FrameLayout,
    @JvmField val ivClose: AppCompatImageView,
    @JvmField val makerView: PhotoMakerViewContainer,
    @JvmField val tvSave: AppCompatTextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PuzzleWallpaperBinding {
            // No parent and no attach; the caller places the root.
            val view = inflater.inflate(R.layout.puzzle_wallpaper, null, false)
            // Tracks the lookup in progress. For example, if flContent is found but flLoading
            // isn't, id is R.id.flLoading at the throw.
            var id = R.id.adContainer
            run {
                val adContainer = ViewBindings.findChildViewById<CardView>(view, id) ?: return@run
                id = R.id.flContent
                val flContent = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
                id = R.id.flLoading
                val flLoading = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
                id = R.id.ivClose
                val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
                id = R.id.makerView
                val makerView = ViewBindings.findChildViewById<PhotoMakerViewContainer>(view, id) ?: return@run
                id = R.id.tvSave
                val tvSave = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
                // The root is cast only after every child was found; a root of another type throws
                // ClassCastException.
                return PuzzleWallpaperBinding(
                    view as ConstraintLayout, adContainer, flContent, flLoading, ivClose, makerView, tvSave
                )
            }
            // Reached only when some lookup returned null.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
