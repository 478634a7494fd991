/*
 * Bindings for the sound list and kaomoji screens. Two private helpers share the failure path:
 * missing builds the NullPointerException naming the resource, and req resolves a required child
 * or calls missing. ActivityKaomojiDetailBinding resolves its included progress view first, then
 * looks for progressDownload inside it. Its adContainer is optional and stays null when absent.
 * PreviewItemBinding inflates under a parent without attaching, and the rest hold ready views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bralerix.plugin.ad.AdContainerView
import com.bralerix.ui.weiget.StatusPageView
import com.bralerix.widget.SquareFrameLayout
import com.ikeyboard.theme.galaxy.rainbow.R

/**
 * Declared Nothing, so it can stand on the right of an elvis and the compiler knows control does
 * not continue.
 */
private fun missing(view: View, id: Int): Nothing =
    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

/**
 * Only descendants are searched; the root itself never matches.
 */
private fun <T : View> View.req(id: Int): T = ViewBindings.findChildViewById<T>(this, id) ?: missing(this, id)

/** fragment_sound_list */
class SoundListBinding(
    private val rootView: FrameLayout,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val statusPage: StatusPageView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}

/** activity_kaomoji_detail, with its included progress layout. */
class ActivityKaomojiDetailBinding(
    private val rootView: View,
    @JvmField val adContainer: AdContainerView?,
    @JvmField val btnApply: View,
    @JvmField val btnDownload: View,
    @JvmField val btnUnlock: View,
    @JvmField val flContentLayout: View,
    @JvmField val imgBack: View,
    @JvmField val imgShare: View,
    @JvmField val progressBar: Progress,
    @JvmField val rvResList: RecyclerView,
    @JvmField val tvResTitle: TextView,
    @JvmField val viewDetailStatus: StatusPageView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /** layout_britenix_progress */
    class Progress(private val rootView: View, @JvmField val progressDownload: ProgressBar) : ViewBinding {
        override fun getRoot(): View = rootView
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityKaomojiDetailBinding {
            // Inflated with no parent and left unattached.
            val view = inflater.inflate(R.layout.activity_kaomoji_detail, null, false)
            // Resolved first, so a missing include is reported before any other view.
            // progressDownload is then searched only under this include, not the whole screen.
            val progress = view.req<View>(R.id.progressBar)
            // adContainer goes through findChildViewById directly rather than req, so a layout
            // without it yields null instead of throwing.
            return ActivityKaomojiDetailBinding(
                view, ViewBindings.findChildViewById(view, R.id.adContainer), view.req(R.id.btnApply),
                view.req(R.id.btnDownload), view.req(R.id.btnUnlock), view.req(R.id.flContentLayout),
                view.req(R.id.imgBack), view.req(R.id.imgShare),
                Progress(progress, progress.req(R.id.progressDownload)), view.req(R.id.rvResList),
                view.req(R.id.tvResTitle), view.req(R.id.viewDetailStatus)
            )
        }
    }
}

/** dialog_britenix_preview */
class DialogKaomojiPreviewBinding(
    private val rootView: FrameLayout,
    @JvmField val adContainer: AdContainerView,
    @JvmField val cvContent: CardView,
    @JvmField val flContentLayout: ConstraintLayout,
    @JvmField val ivClose: AppCompatImageView,
    @JvmField val rvResList: RecyclerView,
    @JvmField val tvTitle: AppCompatTextView,
    @JvmField val viewDetailStatus: StatusPageView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}

/** item_britenix_preview_list */
class KaomojiItemBinding(private val rootView: FrameLayout, @JvmField val tvContent: AppCompatTextView) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}

/** preview_item: a grid cell of one kaomoji. */
class PreviewItemBinding(private val rootView: View, @JvmField val tvContent: TextView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): PreviewItemBinding {
            // The parent is passed only for layout params; attaching the cell is left to the
            // caller.
            val view = inflater.inflate(R.layout.preview_item, parent, false)
            // tvContent must be a descendant of the cell root, not the root itself.
            return PreviewItemBinding(view, view.req(R.id.tvContent))
        }
    }
}

/** item_recommend_sticker */
class StickerRecommendItemBinding(
    private val rootView: LinearLayout,
    @JvmField val flContainer4: SquareFrameLayout,
    @JvmField val ivPreview1: AppCompatImageView,
    @JvmField val ivPreview2: AppCompatImageView,
    @JvmField val ivPreview3: AppCompatImageView,
    @JvmField val ivPreview4: AppCompatImageView,
    @JvmField val tvCount: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
