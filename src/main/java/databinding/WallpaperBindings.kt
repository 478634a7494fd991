/*
 * Bindings for wallpaper home, detail, preview and list items. The private need helper resolves a
 * required descendant or throws a NullPointerException naming the missing resource.
 * FragmentWallpaperDetailBinding and ItemWallpaperPackBinding inflate their own layouts, cast the
 * result to the expected root type and resolve children in argument order. The detail binding also
 * wraps its included progress row in the nested Progress binding, and the other classes take views
 * already found.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.bralerix.ui.weiget.StatusPageView
import com.bralerix.widget.RatioCardView
import com.common.widgets.HorizontalRecyclerView
import com.common.widgets.RatioImageView
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.wallpaper.pack.view.WallpaperLayout

/**
 * Searches descendants only, so the root never matches its own id.
 */
private fun <T : View> View.need(id: Int): T =
    ViewBindings.findChildViewById<T>(this, id)
        ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/** Binding of fragment_wallpaper_home_new. */
class HomeWallpaperBinding(
    private val rootView: ConstraintLayout, val appMore: ImageView, val categoryStatusView: StatusPageView,
    val cvBanner: RatioCardView, val ivBanner: AppCompatImageView, val ivPartnerEntry: AppCompatImageView,
    val tabContainer: FrameLayout, val tabLayout: TabLayout, val videoView: VideoView, val viewPager2: ViewPager2
) : ViewBinding {
    override fun getRoot() = rootView
}

/** Binding of fragment_wallpaper_detail_preivew. */
class FragmentWallpaperPreviewBinding(
    private val rootView: ConstraintLayout, val ivPreview: AppCompatImageView, val ivSetup: AppCompatImageView,
    val ivUnlock: AppCompatImageView, val layoutPreviewGuid: FrameLayout, val loadingBar: ProgressBar,
    val loadingView: View, val statusView: StatusPageView, val tvFindMore: AppCompatTextView,
    val wallpaperLayout: WallpaperLayout
) : ViewBinding {
    override fun getRoot() = rootView
}

/** Binding of fragment_wallpaper_detail; progressBar is its included progress row. */
class FragmentWallpaperDetailBinding(
    private val rootView: ConstraintLayout, val btnApply: View, val btnUnlock: View, val contentGroup: View,
    val progressBar: Progress, val rvWallpaper: RecyclerView, val statusView: StatusPageView
) : ViewBinding {
    /**
     * Binds the progress include: its root and the text view found inside it.
     */
    class Progress(private val rootView: View, val text: TextView) : ViewBinding {
        override fun getRoot() = rootView
    }

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentWallpaperDetailBinding {
            // The caller's parent and attach flag go straight to the inflater.
            val v = inflater.inflate(R.layout.fragment_wallpaper_detail, parent, attachToParent)
            // The include is resolved first, and its text view is then searched only within it. An
            // id of the same name elsewhere on the screen is therefore not picked up.
            val progress = v.need<View>(R.id.progressBar)
            // The root cast runs before the remaining child lookups, so a wrong root type fails
            // with ClassCastException ahead of a missing btnApply or later view.
            return FragmentWallpaperDetailBinding(
                v as ConstraintLayout, v.need(R.id.btnApply), v.need(R.id.btnUnlock), v.need(R.id.contentGroup),
                Progress(progress, progress.need(R.id.text)), v.need(R.id.rvWallpaper), v.need(R.id.statusView)
            )
        }
    }
}

/** Binding of item_wallpaper_pack. */
class ItemWallpaperPackBinding(private val rootView: FrameLayout, val ivCover: View, val wallpaperLayout: WallpaperLayout) :
    ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemWallpaperPackBinding {
            // Same inflate pattern as the detail binding, with the caller's parent and attach
            // flag.
            val v = inflater.inflate(R.layout.item_wallpaper_pack, parent, attachToParent)
            // Cast to FrameLayout first, then ivCover and wallpaperLayout are resolved in that
            // order.
            return ItemWallpaperPackBinding(v as FrameLayout, v.need(R.id.ivCover), v.need(R.id.wallpaperLayout))
        }
    }
}

/** Binding of puzzle_item. */
class PartnerEntryBinding(private val rootView: CardView, val previewIV: RatioImageView) : ViewBinding {
    override fun getRoot() = rootView
}

/** Binding of wallpaper_detail_item. */
class WallpaperDetailItemBinding(
    private val rootView: FrameLayout, val sceneIV: AppCompatImageView, val wallpaperIV: AppCompatImageView
) : ViewBinding {
    override fun getRoot() = rootView
}

/** Binding of wallpaper_preivew_item. */
class WallpaperPreviewItemBinding(
    private val rootView: ConstraintLayout, val previewRV: HorizontalRecyclerView,
    val tvAction: AppCompatTextView, val tvAuthorName: AppCompatTextView
) : ViewBinding {
    override fun getRoot() = rootView
}
