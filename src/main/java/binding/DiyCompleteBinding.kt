/*
 * Builds the binding of the DIY unlock-and-save page. inflate creates activity_diy_unlock and
 * looks up each required child by id, and it wraps the progress overlay in its own small binding.
 * A missing child stops the build with an exception naming that id.
 */
package binding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.preview.KeyboardViewLayout

/**
 * findChildViewById returns null for an absent id; the elvis turns that into a
 * NullPointerException carrying the id's resource name.
 */
private fun <T : View> View.child(id: Int): T = ViewBindings.findChildViewById<T>(this, id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/** The DIY unlock-and-save page (layout activity_diy_unlock). */
class ActivityDiyCompleteBinding(
    private val rootView: View,
    val adContainer: FrameLayout,
    val btnAction: TextView,
    val ivBack: View,
    val keyboardView: KeyboardViewLayout,
    val progressBar: DiyProgressBinding,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityDiyCompleteBinding {
            // Inflated with no parent, so the caller has to attach the root itself, for example
            // through setContentView.
            val view = inflater.inflate(R.layout.activity_diy_unlock, null, false)
            val progress = view.child<View>(R.id.progressBar)
            // tvContent is looked up inside the progress overlay view, not across the whole page.
            return ActivityDiyCompleteBinding(
                view, view.child(R.id.adContainer), view.child(R.id.btnAction), view.child(R.id.ivBack),
                view.child(R.id.keyboardView), DiyProgressBinding(progress, progress.child(R.id.tvContent))
            )
        }
    }
}

/** The save progress overlay of the unlock page. */
class DiyProgressBinding(private val rootView: View, val tvContent: TextView) : ViewBinding {
    override fun getRoot() = rootView
}
