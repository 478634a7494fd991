/*
 * Hosts the keyboard home screen: a ViewPager2 of category pages linked to a tab layout, a
 * loading/error status view, and an optional partner image entry. Pages and load state come from
 * KeyboardHomeViewModel as LiveData observed with the view lifecycle. Each new page list goes to
 * the adapter and triggers a page-show report. The pages observer uses homePagerAdapter, which
 * initViews assigns. A page-change callback keeps currentPage, and getCurrentPosition returns it.
 */
package app.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.adapter.HomePagerAdapter
import app.effect.EffectValueExt
import app.effect.TabEffectListener
import app.page.HomeFragmentListener
import app.partner.PartnerEntryClickListener
import app.partner.PartnerEntryViewModel
import app.preload.extra.FirstExtraPreloader
import app.preload.extra.SecondExtraPreloader
import app.preload.home.HomePagePreloader
import app.report.PageReporter
import app.state.LoadState
import app.util.ViewUtils
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.databinding.FragmentKeyboardHome2Binding

class HomeKeyboardFragment : BaseKeyboardFragment<FragmentKeyboardHome2Binding>(),
    HomeFragmentListener {

    companion object

    private lateinit var homePagerAdapter: HomePagerAdapter
    private lateinit var tabLayoutMediator: HomeTabMediator

    private var currentPage = 0

    private val homeViewModel: KeyboardHomeViewModel by viewModels()
    /**
     * NewInstanceFactory builds PartnerEntryViewModel through its no-argument constructor.
     */
    private val partnerViewModel: PartnerEntryViewModel by viewModels(
        factoryProducer = { ViewModelProvider.NewInstanceFactory() }
    )

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentKeyboardHome2Binding {
        return FragmentKeyboardHome2Binding.inflate(inflater, container, false)
    }

    override fun initObservers() {
        binding.categoryStatusView.setRetryListener {
            homeViewModel.loadPages()
        }
        homeViewModel.loadState.observe(viewLifecycleOwner) {
            // Both indicators are cleared first, so only LOADING or FAILED shows one, and any
            // other state leaves both hidden.
            binding.categoryStatusView.setErrorVisible(false)
            binding.categoryStatusView.setLoadingVisible(false)
            when (it) {
                LoadState.LOADING -> {
                    binding.categoryStatusView.setLoadingVisible(true)
                }
                LoadState.FAILED -> {
                    binding.categoryStatusView.setErrorVisible(true)
                }
                else -> {
                }
            }
        }
        homeViewModel.pages.observe(viewLifecycleOwner) {
            homePagerAdapter.setPages(it)
            reportPageShow()
            // One listener for the fragment: TabLayout adds a listener it already holds only once.
            binding.tabLayout.addOnTabSelectedListener(tabSelectedListener)
        }
        // This runs only after the observers above are registered. The retry listener calls the
        // same method.
        homeViewModel.loadPages()
        // 第三方推广入口
        partnerViewModel.partnerEntry.observe(viewLifecycleOwner) {
            // The image is shown and made clickable only when the creative has a source URL.
            // Otherwise the view keeps its layout visibility.
            it.creative?.src?.let { imgUrl ->
                Glide.with(this).load(imgUrl).into(binding.ivPartnerEntry)
                binding.ivPartnerEntry.visibility = View.VISIBLE
                binding.ivPartnerEntry.setOnClickListener(
                    PartnerEntryClickListener(this, 14)
                )
            }
        }
        partnerViewModel.loadPartnerEntry()
    }

    override fun initViews() {
        binding.appMore.setOnClickListener(
            app.click.HomeFeedClickListener(this, 13)
        )

        homePagerAdapter = HomePagerAdapter(this) { }
        binding.viewPager2.adapter = homePagerAdapter
        binding.viewPager2.registerOnPageChangeCallback(pageChangeCallback)
        // The mediator is attached after the adapter is set on viewPager2. Its tab configuration
        // block is empty.
        tabLayoutMediator = HomeTabMediator(binding.tabLayout, binding.viewPager2) { _, _ ->
        }
        val tabEffectListener = TabEffectListener(
            binding.tabLayout,
            EffectValueExt.tabScale.value
        )
        binding.tabLayout.addOnTabSelectedListener(tabEffectListener)
        tabLayoutMediator.attach()
    }

    override fun scrollToTop() {
        val binding = realBinding
        if (binding != null) {
            ViewUtils.runWithBinding(binding) {
                // realBinding is read again inside the block with safe calls, so a view destroyed
                // by then skips the scroll.
                realBinding?.viewPager2?.setCurrentItem(0)
            }
        }
    }

    fun reportPageShow() {
        val binding = realBinding ?: return
        // With no tabs, the pages have not loaded, so nothing is reported. Otherwise a page named
        // news at the current item is reported as keyboard_page_news.
        if (binding.tabLayout.tabCount > 0) {
            val pageName = homePagerAdapter.getPageName(binding.viewPager2.currentItem)
            PageReporter.report(this, "keyboard_page_$pageName")
        }
    }

    override fun onResume() {
        super.onResume()
        // Preloading needs an attached activity and is skipped when there is none.
        val activity = this.activity ?: return
        HomePagePreloader.preload(activity)
        FirstExtraPreloader.preload(activity)
        SecondExtraPreloader.preload(activity)
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        if (isVisibleToUser) reportPageShow()
    }

    private val refreshListener = HomeKeyboardActions(this, 13)

    /**
     * This is created once with the fragment, so the pages observer passes the same instance on
     * every emission.
     */
    private val tabSelectedListener = HomeTabSelectedListener(this)

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // currentPage starts at 0 and then follows each selected page.
            currentPage = position
        }
    }

    override fun getCurrentPosition(): Int = currentPage
}
