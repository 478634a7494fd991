/*
 * Binds the included progress layout by finding progressBar and then progressText under the given
 * root. missingId is tracked so the exception names whichever lookup failed first. @JvmField lets
 * Java read both views as plain fields.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.ikeyboard.theme.galaxy.rainbow.R

class ProgressBarBinding(
    private val rootView: FrameLayout,
    @JvmField val progressBar: ProgressBar,
    @JvmField val progressText: TextView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ProgressBarBinding {
            var missingId = R.id.progressBar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, missingId)
            if (progressBar != null) {
                missingId = R.id.progressText
                val progressText = ViewBindings.findChildViewById<TextView>(view, missingId)
                // The root is cast only once both children exist; a root that isn't a FrameLayout
                // throws ClassCastException here.
                if (progressText != null) return ProgressBarBinding(view as FrameLayout, progressBar, progressText)
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
    }
}
