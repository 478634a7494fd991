/*
 * Holds the views of a keyboard detail screen and of its progress include as typed fields. The
 * screen binding receives views that were already found, through its constructor. The progress
 * include can build itself from a view tree through bind.
 */
package binding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bralerix.ui.weiget.CenterTextLayout
import com.bralerix.ui.weiget.StatusPageView
import com.ikeyboard.theme.galaxy.rainbow.R

/**
 * Typed holder for the detail screen: apply, download and unlock controls, a content layout, a
 * preview image, the progress include and a status page, all under the given ConstraintLayout
 * root.
 */
class FragmentRalveTraKeyboardDetailBinding(
    private val rootView: ConstraintLayout, val btnApply: AppCompatButton, val btnDownload: AppCompatButton,
    val btnUnlock: CenterTextLayout, val flContentLayout: ConstraintLayout, val imgThemePreview: AppCompatImageView,
    val progressBar: ProgressBarBinding2, val viewDetailStatus: StatusPageView
) : ViewBinding {
    override fun getRoot() = rootView
}

/** The progress include of the pack keyboard tab (layout progress_bar2). */
class ProgressBarBinding2(private val rootView: View, val progress: ProgressBar, val text: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ProgressBarBinding2 {
            // id is set before each lookup, so the exception below names the child that was
            // missing. For example, if the progress bar is found but the text is absent, id holds
            // R.id.text when the throw runs.
            var id = R.id.progress
            val progress = ViewBindings.findChildViewById<ProgressBar>(view, id)
            if (progress != null) {
                id = R.id.text
                val text = ViewBindings.findChildViewById<TextView>(view, id)
                if (text != null) return ProgressBarBinding2(view, progress, text)
            }
            // Reached when either lookup returned null; getResourceName turns the numeric id into
            // its resource name for the message.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
