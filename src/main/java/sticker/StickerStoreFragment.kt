package sticker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.soundlist.SoundListFragment
import base.BaseViewBindingFragment
import com.bralerix.ui.britenix.list.BritenixListFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ikeyboard.theme.galaxy.rainbow.R

/** The sticker store's views: child-page tabs over their pager. */
class StickerStoreBinding(
    private val rootView: LinearLayout,
    @JvmField val tabLayout: TabLayout,
    @JvmField val viewPager2: ViewPager2,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}

/**
 * Tab 2 of the main screen, the sticker store ("key_source" argument: where it was opened from).
 * Its child pages are the sticker packs, the key sounds and the kaomoji / text-art / quote groups;
 * pendingPage (the main screen's key_child_tab) selects one by its index.
 */
class StickerStoreFragment : BaseViewBindingFragment<StickerStoreBinding>() {
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): StickerStoreBinding {
        val context = inflater.context
        val tabLayout = TabLayout(context)
        val viewPager2 = ViewPager2(context).apply { id = R.id.viewPager2 }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(viewPager2, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        return StickerStoreBinding(root, tabLayout, viewPager2)
    }

    override fun setupViews() {
        binding.viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = TITLES.size

            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> StickerPackFragment()
                1 -> SoundListFragment()
                else -> BritenixListFragment()
            }
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager2) { tab, position ->
            tab.setText(TITLES[position])
        }.attach()
    }

    override fun scrollToTabType(type: Int) {
        if (type in TITLES.indices) binding.viewPager2.setCurrentItem(type, false)
    }

    companion object {
        private val TITLES = intArrayOf(R.string.sticker_store_packs, R.string.sticker_store_sounds, R.string.sticker_store_kaomoji)
    }
}
