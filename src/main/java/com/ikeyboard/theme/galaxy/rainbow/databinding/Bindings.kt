/*
 * View bindings for two layouts. inflate inflates a layout without attaching it, adds the root to
 * the parent only when asked, and then looks up the required children by id. When a child is
 * missing, it throws NullPointerException with the resource name of the first missing id.
 */
package com.ikeyboard.theme.galaxy.rainbow.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.bralerix.ui.weiget.StatusPageView
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R

class FragmentKeyboardHome2Binding(
    private val rootView: View, val appMore: View, val categoryStatusView: StatusPageView,
    val ivPartnerEntry: ImageView, val tabLayout: TabLayout, val viewPager2: ViewPager2
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentKeyboardHome2Binding {
            val root = inflater.inflate(R.layout.fragment_keyboard_home2, parent, false)
            // Inflating with attach set to false and adding the root afterwards keeps the returned
            // root the layout's own view rather than the parent.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): FragmentKeyboardHome2Binding {
            // id always holds the id being looked up, so the exception below names the view whose
            // lookup failed.
            var id = R.id.app_more
            run {
                // return@run leaves the block at the first missing view and skips the return
                // inside it.
                val appMore = ViewBindings.findChildViewById<View>(view, id) ?: return@run
                id = R.id.categoryStatusView
                val status = ViewBindings.findChildViewById<StatusPageView>(view, id) ?: return@run
                id = R.id.ivPartnerEntry
                val ivPartnerEntry = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
                id = R.id.tabLayout
                val tabLayout = ViewBindings.findChildViewById<TabLayout>(view, id) ?: return@run
                id = R.id.viewPager2
                val viewPager2 = ViewBindings.findChildViewById<ViewPager2>(view, id) ?: return@run
                return FragmentKeyboardHome2Binding(view, appMore, status, ivPartnerEntry, tabLayout, viewPager2)
            }
            // Reached only when one of the lookups returned null.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}

class DialogActivateSuccessBinding(private val rootView: View, val vRoot: View) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogActivateSuccessBinding {
            val root = inflater.inflate(R.layout.dialog_activate_success, parent, false)
            if (attachToParent) parent?.addView(root)
            // vRoot is the only required child, and this binding is built only through inflate.
            val vRoot = ViewBindings.findChildViewById<View>(root, R.id.vRoot)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.vRoot))
            return DialogActivateSuccessBinding(root, vRoot)
        }
    }
}
