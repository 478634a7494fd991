/*
 * Shows a home screen with a live keyboard preview, a collapsing app bar and a tab-driven pager of
 * categories. createBinding inflates the layout and checks every required view. initViews wires
 * the pager, tabs and app bar. setupObservers links view model data to the status view, pager and
 * partner icon, then starts loading. Apply and preview clicks either start keyboard setup, whose
 * result leads on, or go straight to the theme or tryout screen picked by remote config.
 * homePagerAdapter is lateinit and set in initViews, so initViews has to run before categories
 * arrive.
 */
package app.ui.home

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2

import databinding.KeyboardHomeBinding

import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.plugin.keyboard.KeyboardView
import com.bralerix.plugin.view.KeyboardPreviewView
import com.bralerix.plugin.view.RippleTextView
import com.bralerix.ui.themes.detail.ThemeDetailActivity
import com.bralerix.ui.themes.detail.ThemeDetailHelper
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.bralerix.ui.weiget.StatusPageView

import adapter.HomePagerAdapter
import analytics.EventReporter
import click.ClickHelper
import config.RemoteConfig
import helper.NetworkHelper
import interstitial.ApplyInterstitialAd
import interstitial.HomeInterstitialAd
import nativead.DetailNativeAd
import nativead.ExitNativeAd
import nativead.HomeNativeAd
import nativead.TryoutNativeAd
import partner.PartnerEntryViewModel
import source.SourceLogger
import splash.SplashAd
import state.LoadState
import tab.HomeTabStyle
import tab.TabScaleListener
import track.PageTracker
import track.TrackUtils
import transformation.PreviewBackgroundTransformation
import utils.ViewUtils

class KeyboardHomeFragment : BaseKeyboardFragment<KeyboardHomeBinding>() {
    /**
     * Set in initViews from resources and left null or 0 until then. They are public so that
     * objects given this fragment, such as the app bar listener, can read them.
     */
    var expandedTabBackground: Drawable? = null
    @ColorInt
    var expandedBgColor = 0
    @ColorInt
    var neonBgColor = 0
    lateinit var tabLayoutMediator: TabLayoutMediator
    override var pendingPage = 0
    lateinit var homePagerAdapter: HomePagerAdapter

    private val homeViewModel by viewModels<HomeViewModel>()
    /**
     * NewInstanceFactory builds the model through its no-argument constructor, so
     * PartnerEntryViewModel needs one.
     */
    private val appLuckViewModel by viewModels<PartnerEntryViewModel> { ViewModelProvider.NewInstanceFactory() }
    private val tabSelectedListener = HomeTabSelectedListener(this)

    /**
     * Registered in a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires. The result code is ignored, so even a cancelled setup
     * continues to openThemeOrTryout.
     */
    private val setupResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            openThemeOrTryout()
        }

    /**
     * Finds each required view in turn and builds the binding only if all are present. Some views,
     * such as the collapsing toolbar and keyboardView, are checked but not passed on, yet their
     * absence still fails. If app_more is missing, missingId holds R.id.app_more at the break and
     * the message names that id's full resource name.
     */
    override fun createBinding(inflater: LayoutInflater, root: ViewGroup?): KeyboardHomeBinding {
        val view = inflater.inflate(R.layout.fragment_keyboard_home, root, false)
        // Id of the view being looked up, reported when a required view is missing
        var missingId = R.id.KeyboardContainer
        // The labeled do-while(false) runs once; break@bind jumps past the return to the error
        // path.
        bind@ do {
            val keyboardContainer =
                ViewBindings.findChildViewById<KeyboardPreviewView>(view, missingId) ?: break@bind
            missingId = R.id.appActionBar
            val appActionBar = ViewBindings.findChildViewById<AppBarLayout>(view, missingId) ?: break@bind
            missingId = R.id.app_more
            val appMore = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: break@bind
            missingId = R.id.applyV
            val applyV = ViewBindings.findChildViewById<RippleTextView>(view, missingId) ?: break@bind
            missingId = R.id.bgIV
            val bgIV = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: break@bind
            missingId = R.id.categoryStatusView
            val categoryStatusView = ViewBindings.findChildViewById<StatusPageView>(view, missingId) ?: break@bind
            missingId = R.id.collapsingToolBar
            ViewBindings.findChildViewById<CollapsingToolbarLayout>(view, missingId) ?: break@bind
            missingId = R.id.diyFloatAction
            val diyFloatAction = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: break@bind
            missingId = R.id.ivPartnerEntry
            val ivPartnerEntry = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: break@bind
            missingId = R.id.keyPopupTV
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: break@bind
            missingId = R.id.keyboardBackgroundIV
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: break@bind
            missingId = R.id.keyboardView
            ViewBindings.findChildViewById<KeyboardView>(view, missingId) ?: break@bind
            missingId = R.id.moreOptionIV
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: break@bind
            missingId = R.id.splash_install_view
            ViewBindings.findChildViewById<RelativeLayout>(view, missingId) ?: break@bind
            missingId = R.id.stickerIV
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: break@bind
            missingId = R.id.stripeView
            val stripeView = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: break@bind
            missingId = R.id.tabLayout
            val tabLayout = ViewBindings.findChildViewById<TabLayout>(view, missingId) ?: break@bind
            missingId = R.id.toolBar
            val toolBar = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: break@bind
            missingId = R.id.viewPager2
            val viewPager2 = ViewBindings.findChildViewById<ViewPager2>(view, missingId) ?: break@bind
            // The cast requires the layout's root to be a CoordinatorLayout, otherwise it throws
            // ClassCastException.
            return KeyboardHomeBinding(
                view as CoordinatorLayout, keyboardContainer, appActionBar, appMore, applyV, bgIV,
                categoryStatusView, diyFloatAction, ivPartnerEntry, stripeView, tabLayout, toolBar, viewPager2
            )
        } while (false)
        // Reached only through a break, when missingId still names the view that was not found.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun setupObservers() {
        binding.KeyboardContainer.set(requireContext().packageName)
        binding.applyV.setOnClickListener(ClickHelper.WrappedClickListener { launchSetupOrApply(true) })
        binding.KeyboardContainer.setOnClickListener(ClickHelper.WrappedClickListener { launchSetupOrApply(false) })
        binding.categoryStatusView.setRetryListener { homeViewModel.loadCategories() }
        // Both indicators are cleared first so at most one shows; any state other than LOADING or
        // ERROR leaves both hidden.
        homeViewModel.loadStatus.observe(viewLifecycleOwner) {
            binding.categoryStatusView.setErrorVisible(false)
            binding.categoryStatusView.setLoadingVisible(false)
            when (it) {
                LoadState.LOADING -> binding.categoryStatusView.setLoadingVisible(true)
                LoadState.ERROR -> binding.categoryStatusView.setErrorVisible(true)
                else -> {}
            }
        }
        // The page is tracked after submitting so the report reads the new category list.
        homeViewModel.categories.observe(viewLifecycleOwner) {
            homePagerAdapter.submitCategories(it)
            trackCurrentPage()
            // One listener for the fragment: TabLayout adds a listener it already holds only once.
            binding.tabLayout.addOnTabSelectedListener(tabSelectedListener)
        }
        // Loading starts only after the observers above are attached.
        homeViewModel.loadCategories()

        appLuckViewModel.entry.observe(viewLifecycleOwner) {
            // The icon is loaded and shown only when the entry has a creative source; otherwise
            // its visibility is left unchanged.
            it.creative?.src?.let {
                Glide.with(this).load(it).into(binding.ivPartnerEntry)
                binding.ivPartnerEntry.isVisible = true
                binding.ivPartnerEntry.setOnClickListener {
                }
            }
        }
        appLuckViewModel.loadEntry()
    }

    override fun initViews() {
        binding.appMore.setOnClickListener { openThemeOrTryout() }
        binding.diyFloatAction.setOnClickListener { openThemeOrTryout() }
        val ctx = requireContext()
        expandedTabBackground = ContextCompat.getDrawable(ctx, R.drawable.bg_shape_home_tablayout_expanded)
        expandedBgColor = ContextCompat.getColor(ctx, R.color.bg_home_expanded_color)
        neonBgColor = ContextCompat.getColor(ctx, R.color.neon_bg_color)
        binding.appActionBar.addOnOffsetChangedListener(HomeAppBarOffsetListener(this))
        Glide.with(requireActivity()).load(R.drawable.keyboard_preview_screenshot)
            .transform(PreviewBackgroundTransformation()).into(binding.bgIV)

        // The adapter must exist before the categories observer calls submitCategories on it.
        homePagerAdapter = HomePagerAdapter(this, HomePageCreator)
        binding.viewPager2.adapter = homePagerAdapter
        tabLayoutMediator = TabLayoutMediator(
            binding.tabLayout, binding.viewPager2, HomeTabConfigurationStrategy(this, resources)
        )
        binding.tabLayout.addOnTabSelectedListener(TabScaleListener(binding.tabLayout, HomeTabStyle.tabTextSizes))
        // Attach comes after the adapter is set, since TabLayoutMediator throws
        // IllegalStateException when ViewPager2 has no adapter.
        tabLayoutMediator.attach()
    }

    override fun scrollToFirstPage() {
        // Does nothing while the view is destroyed. The block re-reads realBinding, so a binding
        // cleared before it runs leads to no call.
        val binding = realBinding ?: return
        ViewUtils.runOnBinding(binding) {
            realBinding?.viewPager2?.setCurrentItem(0)
        }
    }

    /**
     * Reports the visible page as a page view, doing nothing without a binding or when no tabs
     * exist yet.
     */
    private fun trackCurrentPage() {
        val binding = realBinding ?: return
        binding.apply {
            if (tabLayout.tabCount <= 0) return
            // getOrNull returns null when the current index is outside the list; a null type then
            // takes the keyboard_page_ prefix.
            val category = homePagerAdapter.categories.getOrNull(viewPager2.currentItem)
            val type = category?.type
            val title = homePagerAdapter.getTitle(viewPager2.currentItem)
            // Example: item 2 with type "supertheme" and title "Neon" reports
            // "supertheme_page_Neon"; any other type gives "keyboard_page_Neon".
            if (type == "supertheme") {
                PageTracker.reportPageShow(this@KeyboardHomeFragment, "supertheme_page_$title")
            } else {
                PageTracker.reportPageShow(this@KeyboardHomeFragment, "keyboard_page_$title")
            }
        }
    }

    private fun openThemeOrTryout() {
        // Returns silently when the fragment is not attached to an activity.
        val ctx = activity ?: return
        // Only the value "1" opens the detail screen; any other value, including an absent key,
        // opens the tryout keyboard.
        if (RemoteConfig.getString("app_theme_apply_plan") == "1") {
            app.AppGlobals.startFromFragment(this, ThemeDetailActivity.newIntent(ctx))
        } else {
            val packageName = ctx.packageName ?: return
            // The package is saved before the tryout screen starts, so it is stored before that
            // screen opens.
            ThemeDetailHelper.savePackage(packageName)
            app.AppGlobals.startFromFragment(
                this, TryoutKeyboardActivity.createKeyboardIntent(ctx, packageName, "keyboard", null)
            )
        }
    }

    /**
     * Runs keyboard setup first when NetworkHelper reports it is needed, otherwise opens the next
     * screen directly. isApply only selects the event name, and the event is reported in both
     * branches after navigation starts.
     */
    private fun launchSetupOrApply(isApply: Boolean) {
        val activity = requireActivity()
        if (NetworkHelper.isSetupNeeded(activity)) {
            val bundle = SourceLogger.buildSourceBundle("keyboard", "keyboard")
            val intent = SetupKeyboardActivity.newIntent(activity, bundle)
            // On return, the launcher's callback calls openThemeOrTryout.
            ViewUtils.safeLaunch(setupResultLauncher, intent)
        } else {
            openThemeOrTryout()
        }
        val action = if (isApply) "apply_click" else "preview_click"
        EventReporter.reportEvent(context, "keyboard_page", action, TrackUtils.buildExtra(requireContext()))
    }

    override fun onResume() {
        super.onResume()
        // Preloads splash, interstitial and native ads on every resume, and skips all of them when
        // no activity is attached.
        activity?.let {
            SplashAd.preload(it)
            HomeInterstitialAd.preload(it)
            ApplyInterstitialAd.preload(it)
            HomeNativeAd.preload(it)
            DetailNativeAd.preload(it)
            TryoutNativeAd.preload(it)
            ExitNativeAd.preload(it)
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        // Pairs onShow with onHide on the preview and reports a page view each time the fragment
        // becomes visible.
        if (isVisible) {
            binding.KeyboardContainer.onShow()
            trackCurrentPage()
        } else {
            binding.KeyboardContainer.onHide()
        }
    }

    companion object
}
