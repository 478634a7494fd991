/*
 * Holds bindings constructed from views already in hand, plus SplashFragmentBinding, which
 * inflates and binds its own layout. Its bind walks the required ids inside a run block, where
 * each failed lookup leaves the block early. Only a full set of views returns from bind, so every
 * other path reaches the throw with id naming the missing view. Each getRoot returns its narrowed
 * root type, so callers need no cast.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.bralerix.plugin.view.KeyboardPreviewView
import com.bralerix.plugin.view.RippleTextView
import com.bralerix.ui.banner.BannerView
import com.bralerix.ui.weiget.CenterTextLayout
import com.bralerix.ui.weiget.StatusPageView
import com.common.widgets.RatioFrameLayout
import com.common.widgets.RatioImageView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import ui.splash.GradientTextView

// Bindings of the main flow's layouts; the screens build most of them by hand.

class MainActivityBinding(
    private val rootView: FrameLayout, val fragmentContent: FrameLayout, val ivActivateIcon: AppCompatImageView,
    val keyboardPreviewIV: CenterTextLayout, val llActivate: LinearLayoutCompat, val mainTabBackground: View,
    val myAppIV: CenterTextLayout, val themeIV: CenterTextLayout, val tvActivateTitle: AppCompatTextView,
    val wallpaperIV: CenterTextLayout
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}

/**
 * KeyboardContainer keeps its capitalised name; Java callers reach it as getKeyboardContainer.
 */
class KeyboardHomeBinding(
    private val rootView: CoordinatorLayout, val KeyboardContainer: KeyboardPreviewView, val appActionBar: AppBarLayout,
    val appMore: AppCompatImageView, val applyV: RippleTextView, val bgIV: AppCompatImageView,
    val categoryStatusView: StatusPageView, val diyFloatAction: AppCompatImageView, val ivPartnerEntry: AppCompatImageView,
    val stripeView: FrameLayout, val tabLayout: TabLayout, val toolBar: FrameLayout, val viewPager2: ViewPager2
) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = rootView
}

class ThemeTopBinding(
    private val rootView: ConstraintLayout, val KeyboardContainer: KeyboardPreviewView, val bannerView: BannerView,
    val flKeyboard: FrameLayout, val ivDiy: AppCompatImageView, val previewIV1: RatioImageView,
    val previewIV2: RatioImageView, val stripeView: FrameLayout
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}

class ExitAppDialogBinding(private val rootView: FrameLayout, val noTV: TextView, val okTV: TextView) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}

class RedeemDialogBinding(
    private val rootView: LinearLayout, val appsRV: RecyclerView, val closeIV: ImageView, val contentLayout: LinearLayout,
    val ctaLayout: FrameLayout, val listLayout: FrameLayout, val loadingPB: ProgressBar, val moreAppsTV: TextView,
    val titleTV: TextView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}

class ExitAppAppsItemBinding(private val rootView: RatioFrameLayout, val previewIV: ImageView) : ViewBinding {
    override fun getRoot(): RatioFrameLayout = rootView
}

class ItemHomeBannerBinding(private val rootView: FrameLayout, val ivPreview: AppCompatImageView) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}

/**
 * Binds only the root; callers get no child views through it.
 */
class ItemMoreBinding(private val rootView: ConstraintLayout) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}

/**
 * Root only, with no child fields to resolve.
 */
class LoadMoreBinding(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}

/**
 * rootView is typed as View rather than a layout class, so binding needs no cast of the root.
 */
class SplashFragmentBinding(
    private val rootView: View, val loadingPB: ProgressBar, val progressTV: TextView, val tvAppName: GradientTextView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SplashFragmentBinding {
            // Inflating with attach false and adding by hand keeps root as the inflated layout
            // rather than the parent, while the parent still supplies layout params.
            val root = inflater.inflate(R.layout.splash_fragment, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): SplashFragmentBinding {
            // id always holds the id of the lookup in progress, so the throw below can name it.
            var id = R.id.loadingPB
            // Inside this inline block, return@run abandons the remaining lookups, while the plain
            // return below leaves bind itself.
            run {
                val loadingPB = ViewBindings.findChildViewById<ProgressBar>(view, id) ?: return@run
                // Updated before each lookup. For example, with loadingPB present and progressTV
                // absent, id is R.id.progressTV when control reaches the throw.
                id = R.id.progressTV
                val progressTV = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
                id = R.id.tvAppName
                val tvAppName = ViewBindings.findChildViewById<GradientTextView>(view, id) ?: return@run
                // Reached only when all three views were found.
                return SplashFragmentBinding(view, loadingPB, progressTV, tvAppName)
            }
            // Runs only after an early exit from run, reporting the id that failed.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
