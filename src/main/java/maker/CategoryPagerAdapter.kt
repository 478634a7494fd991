package maker

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class CategoryPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * Pairs of (API key, tab title); list order is tab order.
     */
    val items: ArrayList<Pair<String, String>> = ArrayList()

    override fun createFragment(position: Int): Fragment {
        val (apiKey, tabName) = items[position]
        val bundle = Bundle()
        bundle.putString("request_api_key", apiKey)
        bundle.putString("tab_name", tabName)
        // Each page receives its own index as well as its key and title.
        bundle.putInt("extra_tab_position", position)
        val fragment = WallpaperCategoryFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Pages are keyed by their category, so a replaced list gets new pages rather than the old
    // pages left at the same positions.
    override fun getItemId(position: Int) = items[position].hashCode().toLong()

    override fun containsItem(itemId: Long) = items.any { it.hashCode().toLong() == itemId }
}
