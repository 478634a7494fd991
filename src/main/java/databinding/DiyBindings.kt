/*
 * Hand-written view bindings for the theme-creation screens, each holding a layout's root plus the
 * child views callers use. Where a companion exists, inflate builds the root through the root
 * helper and hands it to bind. Bind resolves every required id through the child helper, so the
 * first missing id throws a NullPointerException naming that resource and no half-filled binding
 * is returned. DiyPreviewBinding and ActivityDiyPartSaveBinding have no factory and are built
 * directly from views the caller already holds.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.bralerix.plugin.ad.AdContainerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.preview.KeyboardViewLayout
import com.quaberia.diy.theme.preview.layout.DiyBgBlurLayout
import com.quaberia.diy.theme.preview.layout.DiyButtonAlphaLayout
import com.quaberia.diy.theme.preview.layout.DiyFontAlphaLayout
import com.quaberia.diy.theme.preview.layout.DiyFontColorLayout
import com.quaberia.diy.theme.preview.layout.DiySoundLayout

/**
 * Searches only the descendants of this view, never the view itself. A null result becomes a
 * NullPointerException whose message carries the resource name of the missing id.
 */
private fun <T : View> View.child(id: Int): T = ViewBindings.findChildViewById<T>(this, id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/**
 * Inflates with the parent only for layout params and adds the view by hand. The caller therefore
 * always receives the inflated root, not the parent that inflate(..., true) would return. With a
 * null parent the attach flag has no effect.
 */
private fun LayoutInflater.root(layout: Int, parent: ViewGroup?, attach: Boolean): View {
    val view = inflate(layout, parent, false)
    if (attach) parent?.addView(view)
    return view
}

/**
 * Binding of activity_create_theme. ivBack and tvSave are exposed only as View, so callers get no
 * typed access to them.
 */
class ActivityCreateThemeBinding(
    private val rootView: View,
    val adContainer: FrameLayout,
    val fbPreview: FloatingActionButton,
    val flPreviewContent: FrameLayout,
    val ivBack: View,
    val tabLayout: TabLayout,
    val tvSave: View,
    val viewPager: ViewPager2,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Inflates without a parent and never attaches; the caller decides where the root goes.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.root(R.layout.activity_create_theme, null, false))

        /**
         * Lookups run in argument order, adContainer first and viewPager last, and the first
         * missing id is the one named in the exception.
         */
        @JvmStatic
        fun bind(view: View) = ActivityCreateThemeBinding(
            view, view.child(R.id.adContainer), view.child(R.id.fbPreview), view.child(R.id.flPreviewContent),
            view.child(R.id.ivBack), view.child(R.id.tabLayout), view.child(R.id.tvSave), view.child(R.id.viewPager)
        )
    }
}

/**
 * Holds views found elsewhere; nothing here checks that they belong to rootView.
 */
class DiyPreviewBinding(
    private val rootView: ConstraintLayout,
    val adContainer: AdContainerView,
    val diyAlphaLayout: DiyButtonAlphaLayout,
    val diyBlurLayout: DiyBgBlurLayout,
    val diyFontAlphaLayout: DiyFontAlphaLayout,
    val diyFontLayout: DiyFontColorLayout,
    val diySoundLayout: DiySoundLayout,
    val flKbControl: FrameLayout,
    val flKbControl2: FrameLayout,
    val ivClose: AppCompatImageView,
    val kbLayout: KeyboardViewLayout,
) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * btnAction is found among the root's descendants, so the layout's root itself cannot be that
 * button.
 */
class ItemCoolFontActionBinding(private val rootView: View, val btnAction: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflater.root(R.layout.item_cool_font_action, parent, attachToParent).let { ItemCoolFontActionBinding(it, it.child(R.id.btnAction)) }
    }
}

/**
 * The layout's root is itself the text view, so rootView and tvContent are the same object.
 * findChildViewById searches only children and would miss it, so a cast is used instead. The cast
 * throws ClassCastException if the root is any other type.
 */
class ItemCoolFontPreviewBinding(private val rootView: TextView, val tvContent: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            (inflater.root(R.layout.item_cool_font_preview, parent, attachToParent) as TextView).let { ItemCoolFontPreviewBinding(it, it) }
    }
}

/**
 * progressBar is a nested ProgressBarBinding for the included progress layout rather than a single
 * view.
 */
class ActivityDiyPartSaveBinding(
    private val rootView: ConstraintLayout,
    val adContainer: AdContainerView,
    val btnAction: AppCompatButton,
    val btnBack: LinearLayout,
    val btnSaveNow: AppCompatTextView,
    val flControl: FrameLayout,
    val ivBack: AppCompatImageView,
    val keyboardView: KeyboardViewLayout,
    val llBackGroup: LinearLayout,
    val progressBar: ProgressBarBinding,
) : ViewBinding {
    override fun getRoot() = rootView
}

/** The DIY finish page (activity_diy_complete); [themePreview] is the keyboard preview include. */
class ActivityDiyCompleteBinding(
    private val rootView: View,
    val adContainer: FrameLayout,
    val bgAdView: View,
    val fabKeyboardPreviewSwitch: View,
    val ivDiyThemeSaveClose: View,
    val loadingIV: View,
    val themePreview: ViewBinding,
    val themePreviewLayout: View,
    val tvAdUnlock: View,
    val tvDiyThemeSaveApply: View,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.root(R.layout.activity_diy_complete, null, false))

        @JvmStatic
        fun bind(view: View): ActivityDiyCompleteBinding {
            // Looked up before the other children, so if it and adContainer are both absent, the
            // error names themePreview.
            val preview = view.child<View>(R.id.themePreview)
            // The lambda turns the found view into a ViewBinding whose root is that view, with no
            // typed access to the include's children. Underscore ids such as
            // iv_diy_theme_save_close feed camel-case fields.
            return ActivityDiyCompleteBinding(
                view, view.child(R.id.adContainer), view.child(R.id.bgAdView), view.child(R.id.fabKeyboardPreviewSwitch),
                view.child(R.id.iv_diy_theme_save_close), view.child(R.id.loadingIV), ViewBinding { preview },
                view.child(R.id.theme_preview_layout), view.child(R.id.tvAdUnlock), view.child(R.id.tv_diy_theme_save_apply)
            )
        }
    }
}
