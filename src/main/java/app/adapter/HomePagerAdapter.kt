package app.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ui.home.HomeCategory
import app.ui.home.HomePageCreator

/** One page per home page of the content server; [onPagesChanged] runs after new pages are set. */
class HomePagerAdapter(fragment: Fragment, private val onPagesChanged: () -> Unit) : FragmentStateAdapter(fragment) {
    private var pages: List<HomeCategory> = emptyList()

    @android.annotation.SuppressLint("NotifyDataSetChanged")
    fun setPages(list: List<HomeCategory>) {
        pages = list
        notifyDataSetChanged()
        onPagesChanged()
    }

    fun getPageName(position: Int): String = pages.getOrNull(position)?.title ?: ""

    override fun getItemCount() = pages.size
    override fun createFragment(position: Int) = HomePageCreator.create(pages[position], position == 0)
}
