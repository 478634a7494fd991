/*
 * Shows the wallpaper home screen: a tab strip over a ViewPager2 with one category page per tab, a
 * partner entry image and an optional looping video banner. setupViews creates the pager adapter
 * and links tabs to pages. observeData then watches HomeWallpaperViewModel, copies each category
 * list into the adapter and starts the fetch, so a list only reaches the pager if setupViews ran
 * first. A title asked for before its tab exists is kept in pendingTitle and applied when a list
 * arrives. reportCurrentTab sends the shown tab's name to HomeEntryTracker after loads, tab
 * changes and visibility changes.
 */
package maker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.ui.weiget.StatusPageView
import com.bralerix.widget.RatioCardView

import ads.PartnerAdHelper
import base.BaseViewBindingFragment
import config.RemoteConfig
import databinding.HomeWallpaperBinding
import ext.clickDelayed
import home.HomeEntryTracker
import home.HomeListEntryType
import partner.PartnerEntryViewModel
import puzzle.PuzzleActivity
import status.LoadState

class HomeWallpaperFragment : BaseViewBindingFragment<HomeWallpaperBinding>() {

    private val homeViewModel by viewModels<HomeWallpaperViewModel>()

    private val partnerViewModel by viewModels<PartnerEntryViewModel> {
        ViewModelProvider.NewInstanceFactory()
    }
    private val partnerAdHelper = PartnerAdHelper

    /**
     * Null until setupViews, and every use goes through a safe call, so earlier calls do nothing
     * or see no tabs.
     */
    private var adapter: CategoryPagerAdapter? = null
    /**
     * Title still waiting for a tab with that name; scrollToTitle clears it once a match is found.
     */
    private var pendingTitle: String? = null
    /**
     * Kept so every new category list reuses this same listener instead of building another one.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    /**
     * Looks up each child in turn and sets missingId before each lookup, so a failed lookup names
     * the first view not found. toolbarLayout and toolbar_title must exist, but the binding does
     * not keep them.
     */
    override fun inflateBinding(inflater: LayoutInflater, viewGroup: ViewGroup?): HomeWallpaperBinding {
        val view = inflater.inflate(R.layout.fragment_wallpaper_home_new, viewGroup, false)
        var missingId = R.id.app_more
        run {
            val appMore = ViewBindings.findChildViewById<ImageView>(view, R.id.app_more) ?: return@run
            missingId = R.id.categoryStatusView
            val categoryStatusView =
                ViewBindings.findChildViewById<StatusPageView>(view, R.id.categoryStatusView) ?: return@run
            // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
            val root = view as ConstraintLayout
            missingId = R.id.cvBanner
            val cvBanner = ViewBindings.findChildViewById<RatioCardView>(view, R.id.cvBanner) ?: return@run
            missingId = R.id.ivBanner
            val ivBanner = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivBanner) ?: return@run
            missingId = R.id.ivPartnerEntry
            val ivPartnerEntry =
                ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivPartnerEntry) ?: return@run
            missingId = R.id.tabContainer
            val tabContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.tabContainer) ?: return@run
            missingId = R.id.tabLayout
            val tabLayout = ViewBindings.findChildViewById<TabLayout>(view, R.id.tabLayout) ?: return@run
            missingId = R.id.toolbarLayout
            ViewBindings.findChildViewById<RelativeLayout>(view, R.id.toolbarLayout) ?: return@run
            missingId = R.id.toolbar_title
            ViewBindings.findChildViewById<TextView>(view, R.id.toolbar_title) ?: return@run
            missingId = R.id.videoView
            val videoView = ViewBindings.findChildViewById<VideoView>(view, R.id.videoView) ?: return@run
            missingId = R.id.viewPager2
            val viewPager2 = ViewBindings.findChildViewById<ViewPager2>(view, R.id.viewPager2) ?: return@run
            return HomeWallpaperBinding(
                root,
                appMore,
                categoryStatusView,
                cvBanner,
                ivBanner,
                ivPartnerEntry,
                tabContainer,
                tabLayout,
                videoView,
                viewPager2
            )
        }
        // Reached only when a required child view is missing from the layout
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun observeData() {
        binding.categoryStatusView.setRetryListener { homeViewModel.fetchWallpaperHomeCategories() }
        homeViewModel.loadStateLiveData.observe(
            viewLifecycleOwner
        ) { loadState ->
            binding.categoryStatusView.setErrorVisible(false)
            // Both indicators are cleared first so only the newest state shows; COMPLETE and any
            // other state leave both hidden.
            binding.categoryStatusView.setLoadingVisible(false)
            when (loadState) {
                LoadState.LOADING -> binding.categoryStatusView.setLoadingVisible(true)
                LoadState.ERROR -> binding.categoryStatusView.setErrorVisible(true)
                else -> {}
            }
        }
        homeViewModel.categoriesLiveData.observe(
            viewLifecycleOwner
        ) { results ->
            binding.tabContainer.isVisible = true
            // Skipped when the adapter is still null, so this list is dropped rather than queued.
            adapter?.apply {
                items.clear()
                items.addAll(results)
                // Page ids come from the pair's hashCode, so a page whose (key, name) pair is
                // still in the list keeps its fragment and the other pages are recreated.
                notifyDataSetChanged()
            }
            reportCurrentTab()
            // One listener for the fragment: TabLayout adds a listener it already holds only once.
            binding.tabLayout.addOnTabSelectedListener(tabSelectedListener ?: object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // While the arguments hold JUMP_TAG or JUMP_MINE, tab changes are not
                    // reported. reportCurrentTab removes that argument, so this only lasts until
                    // the first report.
                    val type = arguments?.getSerializable("extra_home_list_entry_type") as? HomeListEntryType
                    if (type != HomeListEntryType.JUMP_TAG && type != HomeListEntryType.JUMP_MINE) {
                        // Posted so the report runs after this callback returns and reads the
                        // pager's current item at that point.
                        binding.tabLayout.post { reportCurrentTab() }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            }.also { tabSelectedListener = it })
            // A title asked for earlier is retried against each new list.
            pendingTitle?.let { scrollToTitle(it) }
        }

        homeViewModel.fetchWallpaperHomeCategories()

        partnerViewModel.mAppLuckEntryLiveData.observe(viewLifecycleOwner) { data ->
            data.creative?.src?.let {
                // The entry image appears only when the creative has a source; otherwise the view
                // keeps its layout visibility.
                Glide.with(this).load(it).into(binding.ivPartnerEntry)
                binding.ivPartnerEntry.isVisible = true
                binding.ivPartnerEntry.setOnClickListener {
                    // Reads the entry at click time, so the most recently loaded entry is passed
                    // on, not the one that set the image.
                    partnerViewModel.mAppLuckEntryLiveData.value?.let { entry ->
                        partnerAdHelper.onAdClicked(entry)
                    }
                }
            }
        }

        partnerViewModel.loadAppLuckEntry()
    }

    override fun setupViews() {
        adapter = CategoryPagerAdapter(this)
        binding.apply {
            viewPager2.adapter = adapter
            // Each tab takes its label from the name half of the pair at its position.
            TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
                tab.text = adapter?.items?.get(position)?.second
            }.attach()
            appMore.setOnClickListener {
                PuzzleActivity.start(requireContext(), "app_more")
            }
        }

        val puzzleUrl = RemoteConfig.getString("puzzle_banner")
        // The banner is shown only when remote config gives a non-empty URL; otherwise cvBanner
        // keeps its layout visibility and no video loads.
        if (puzzleUrl.isNotEmpty()) {
            binding.cvBanner.isVisible = true
            binding.videoView.setOnPreparedListener { mp ->
                mp.isLooping = true
            }
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            binding.videoView.setOnErrorListener { _, _, _ -> true }
            binding.cvBanner.clickDelayed {
                PuzzleActivity.start(
                    requireContext(),
                    "showcase_gallery",
                )
            }
            binding.videoView.setVideoURI(puzzleUrl.toUri())
            binding.videoView.start()
        }
    }

    override fun scrollToTabType(type: Int) {
        super.scrollToTabType(type)
        // Maps the requested entry type to its tab position
        val tabIndex = when (type) {
            // Types 7 to 10 map to tabs 1 to 4, and any other type maps to tab 0. For example,
            // type 9 gives tab 3, which is only scrolled to when at least four tabs are loaded.
            7 -> 1
            8 -> 2
            9 -> 3
            10 -> 4
            else -> 0
        }

        val tabCount = adapter?.itemCount ?: 0
        if (tabIndex >= 0 && tabIndex < tabCount) {
            // Posted to the pager's message queue; without a binding nothing is posted.
            realBinding?.viewPager2?.post {
                binding.viewPager2.setCurrentItem(tabIndex, true)
            }
        }
    }

    /**
     * Reports only when the fragment is resumed, its view exists and the tabs are filled. The page
     * name is wallpaper_page_ plus the current tab's name, or nothing after the underscore if the
     * pager index is past the end of the list.
     */
    private fun reportCurrentTab() {
        if (lifecycle.currentState >= Lifecycle.State.RESUMED) {
            val currentBinding = realBinding ?: return
            if (currentBinding.tabLayout.tabCount <= 0) {
                return
            }
            val tabPos: String = adapter?.run {
                items.getOrNull(currentBinding.viewPager2.currentItem)?.second
            }.orEmpty()
            HomeEntryTracker.reportPage(this, "wallpaper_page_$tabPos")

            // Removed so the JUMP_TAG and JUMP_MINE check in the tab listener stops suppressing
            // reports after the first one.
            arguments?.remove("extra_home_list_entry_type")
        }
    }

    fun scrollToTitle(title: String) {
        // Uses the last tab with this name. With no adapter the index is -1, and the title waits
        // just as an unknown title does.
        val index = adapter?.items?.indexOfLast {
            it.second == title
        } ?: -1
        if (index >= 0) {
            pendingTitle = null
            realBinding?.viewPager2?.post { binding.viewPager2.setCurrentItem(index, true) }
        } else {
            // Tabs are not loaded yet; scroll once they arrive
            pendingTitle = title
        }
    }

    override fun onDestroy() {
        // Uses realBinding because the view may already be gone, in which case there is nothing to
        // stop.
        realBinding?.videoView?.stopPlayback()
        super.onDestroy()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // Each time the fragment becomes visible, the report is handed to runDelayed with no
            // delay rather than run here.
            runDelayed(Runnable { reportCurrentTab() }, 0L)
        }
    }

    companion object
}
