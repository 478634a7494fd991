/*
 * Typed holder for a DIY font cell: loading and selected backgrounds, content and selected-mark
 * images, a loading bar and a content text inside a FrameLayout root.
 */
package binding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBinding

class ItemDiyFontViewHolderBinding(
    private val rootView: FrameLayout,
    val bgLoading: View,
    val bgSelected: View,
    val ivContent: AppCompatImageView,
    val ivSelected: AppCompatImageView,
    val loadingBar: ProgressBar,
    val tvContent: AppCompatTextView,
) : ViewBinding {
    override fun getRoot() = rootView
}
