package app.ui.home

import androidx.viewpager2.widget.ViewPager2
import app.adapter.HomePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** Links the home tabs to the pager; each tab is titled with its page name before [strategy] runs. */
class HomeTabMediator(tabLayout: TabLayout, private val viewPager: ViewPager2, private val strategy: TabLayoutMediator.TabConfigurationStrategy) {
    private val mediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
        (viewPager.adapter as? HomePagerAdapter)?.let { tab.text = it.getPageName(position) }
        strategy.onConfigureTab(tab, position)
    }

    fun attach() = mediator.attach()
}
