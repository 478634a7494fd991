/*
 * Typed holder for the partner web page: back button, finish layout, name text, progress bar,
 * countdown text and web view, all under one RelativeLayout root.
 */
package binding

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBinding
import com.bralerix.widget.LollipopFixedWebView

/** Binding of activity_partner_web_page. */
class PartnerWebPageBinding(
    private val rootView: RelativeLayout,
    val ivBack: ImageView,
    val llAppluckFinish: LinearLayoutCompat,
    val name: TextView,
    val progressBar: ProgressBar,
    val tvCountDown: AppCompatTextView,
    val webView: LollipopFixedWebView
) : ViewBinding {
    /** The page's view container (its root). */
    val container: ViewGroup get() = rootView

    /**
     * container and getRoot return the same RelativeLayout; container only widens its type to
     * ViewGroup.
     */
    override fun getRoot(): RelativeLayout = rootView
}
