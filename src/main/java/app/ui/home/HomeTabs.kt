package app.ui.home

import android.content.res.Resources
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.math.abs

/** Titles the category tabs from the pager's categories. */
class HomeTabConfigurationStrategy(private val fragment: KeyboardHomeFragment, resources: Resources) :
    TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = fragment.homePagerAdapter.getTitle(position)
    }
}

/**
 * A tab selection reports the newly shown page, as becoming visible does. TabLayout calls the newest listener first,
 * before the mediator's has moved the pager that the report reads, so the report runs once it has.
 */
class HomeTabSelectedListener(private val fragment: BaseKeyboardFragment<*>) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        tab.view.post { fragment.onVisibilityChanged(true) }
    }
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
}

/** Expanded app bar: the tab bar gets its expanded background; collapsed: the neon colour. */
class HomeAppBarOffsetListener(private val fragment: KeyboardHomeFragment) : AppBarLayout.OnOffsetChangedListener {
    private var collapsed: Boolean? = null

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val nowCollapsed = appBarLayout.totalScrollRange > 0 && abs(verticalOffset) >= appBarLayout.totalScrollRange
        if (nowCollapsed == collapsed) return
        collapsed = nowCollapsed
        val binding = fragment.realBinding ?: return
        if (nowCollapsed) {
            binding.tabLayout.setBackgroundColor(fragment.neonBgColor)
            binding.toolBar.setBackgroundColor(fragment.neonBgColor)
        } else {
            binding.tabLayout.background = fragment.expandedTabBackground
            binding.toolBar.setBackgroundColor(fragment.expandedBgColor)
        }
    }
}
