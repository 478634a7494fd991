/*
 * View binding of the sticker-pack row: a preview frame, the main preview, five more
 * RatioImageView previews and the count text, with getRoot returning the LinearLayout passed in.
 */
package app.databinding

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBinding
import com.bralerix.widget.RatioFrameLayout
import com.bralerix.widget.RatioImageView

/** Binding of item_top_sticker (a sticker-pack row). */
class ItemEvlaTraBinding(
    private val rootView: LinearLayout, val flContainer: RatioFrameLayout, val ivPreview: AppCompatImageView,
    val ivPreview1: RatioImageView, val ivPreview2: RatioImageView, val ivPreview3: RatioImageView,
    val ivPreview4: RatioImageView, val ivPreview5: RatioImageView, val tvCount: TextView
) : ViewBinding {
    override fun getRoot() = rootView
}
