/*
 * Feeds a ViewPager2 with one fragment per home category: submitCategories swaps the list and
 * rebuilds every page, and the count, titles and fragments all read that same list.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ui.home.HomeCategory
import app.ui.home.HomePageCreator

/** One page per home category, built by [creator]. */
class HomePagerAdapter(fragment: Fragment, private val creator: HomePageCreator) : FragmentStateAdapter(fragment) {
    var categories: List<HomeCategory> = emptyList()
        private set

    @android.annotation.SuppressLint("NotifyDataSetChanged")
    fun submitCategories(list: List<HomeCategory>) {
        categories = list
        notifyDataSetChanged()
    }

    fun getTitle(position: Int): String = categories.getOrNull(position)?.title ?: ""

    override fun getItemCount() = categories.size
    /**
     * Only position 0 is created with the flag true; a position past the list throws here, while
     * getTitle returns an empty string.
     */
    override fun createFragment(position: Int) = creator.create(categories[position], position == 0)
}
