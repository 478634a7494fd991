/*
 * Runs the final screen for a user-built keyboard theme, where the user previews it, applies it,
 * unlocks it through an ad, or saves it and leaves. The view model is built from the launching
 * intent and holds the theme state. Its LiveData streams drive the preview and buttons, one
 * observer per stream, and the click handlers read that same state to apply or save. Applying
 * first opens a keyboard setup screen when NetworkHelper asks for it, and the setup result re-runs
 * the apply step. Unlocking goes through PurchaseManager, whose listener is added in onCreate and
 * removed in onDestroy.
 */
package com.bralerix.tortaren

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import base.BindingActivity
import databinding.ActivityDiyCompleteBinding
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.plugin.manager.App
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import themesave.ThemeSaver
import uikit.ViewUtils
import setup.NetworkHelper
import observers.ButtonStateObserver
import observers.ColorObserver
import observers.FunctionObserver
import observers.KeyboardObserver
import observers.OpacityObserver
import observers.PopupObserver
import observers.PreviewLoader
import observers.PreviewUpdateObserver
import observers.SoundObserver
import observers.TagObserver
import observers.TextColorObserver
import observers.BlurObserver
import observers.ThemeLoadingObserver
import observers.ThemeStateObserver
import preview.PreviewHolder
import analytics.AnalyticsTracker
import analytics.TrackUtils
import privacy.PrivacyHelper
import ads.ThemeDownloadListener
import viewmodel.DiyThemeCompleteViewModel
import viewmodel.DiyThemeViewModelFactory
import viewmodel.PurchaseState
import placement.AdPlacementFour
import placement.AdPlacementThree
import placement.AdPlacementTwo
import placement.BannerAdManager
import placement.PurchaseManager
import admanager.AdManager
import themeapply.ThemeApplier
import adunit.AdPlacementFive
import statusbar.StatusBarHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DiyThemeSaveActivity : BindingActivity<ActivityDiyCompleteBinding>(), View.OnClickListener, PreviewHolder.Callback {

    private val closeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            finish()
        }
    }
    /**
     * Created lazily on first access; the factory receives the launching intent, so the theme
     * being finished comes from the extras of whoever started this screen.
     */
    private val viewModel: DiyThemeCompleteViewModel by viewModels {
        DiyThemeViewModelFactory(intent)
    }
    /**
     * The result code is ignored: setup is re-checked instead, and the theme is applied only if
     * setup is no longer needed. This repeats the direct branch of the apply click, so both paths
     * leave applyResult at true.
     */
    private val setupLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (!NetworkHelper.shouldShowSetup(this)) {
            val themeState = viewModel.themeState
            if (themeState != null) {
                ThemeApplier.Holder.applyTheme(themeState)
                viewModel.applyResult.value = true
            }
        }
    }
    private val themeDownloadListener = object : ThemeDownloadListener() {
        // Set while the user waits for the unlock ad after clicking unlock.
        var pendingUnlock = false

        // A finished download changes what the preview can show, so the view model is asked to
        // rebuild it.
        override fun onDownloadComplete(oid: String) {
            super.onDownloadComplete(oid)
            viewModel.reloadPreview()
        }

        override fun onDownloadFailed(oid: String) {
            // Failures are acted on only after an unlock click left pendingUnlock set. The
            // purchase coroutine is cancelled, the unlock buttons are reset, and the flag is
            // cleared so a later, unrelated failure does nothing.
            if (pendingUnlock) {
                purchaseJob?.cancel(null)
                refreshUnlockState()
                pendingUnlock = false
            }
        }
    }
    private lateinit var mPreviewHolder: PreviewHolder
    private var purchaseJob: Job? = null

    override fun inflateBinding(): ActivityDiyCompleteBinding {
        return ActivityDiyCompleteBinding.inflate(layoutInflater)
    }

    /**
     * Handle Exit by state with theme save or not.
     */
    private fun exitPage(isSaved: Boolean) {
        // Saving goes through ThemeSaver under the "diy" type. A null theme state falls back to
        // empty id and timestamp strings. If save returns false the screen just closes; otherwise
        // the tryout screen opens with the theme config before this one finishes.
        if (isSaved) {
            val themeState = viewModel.themeState
            val themeId = themeState?.currentThemeId ?: ""
            val timeStamp = themeState?.let { it.ownerTheme.timeStamp.toString() } ?: ""
            val save = ThemeSaver.save(this, "diy", themeId, timeStamp)
            if (!save) {
                finish()
                return
            }
            val intent =
                TryoutKeyboardActivity.createThemeIntent(this, "diy", themeState?.config, null)
            startActivity(intent)
            finish()
        } else {
            // The unsaved exit shows the AdPlacementTwo ad and closes without writing anything.
            AdPlacementTwo.showAd(this)
            finish()
        }
    }

    /**
     * On close click.
     */
    private fun onCloseClicked() {
        // Both branches end in AdPlacementTwo.showAd followed by finish; the saved flag only
        // decides whether that path runs through exitPage.
        if (viewModel.customTheme?.isSaved == true) {
            exitPage(false)
        } else {
            AdPlacementTwo.showAd(this)
            finish()
        }
    }

    /**
     * This override does not call super, so when it runs, the dispatcher callback added in
     * onCreate is not reached. A saved theme also gets applyResult set to false before closing.
     */
    override fun onBackPressed() {
        if (viewModel.customTheme?.isSaved == true) {
            viewModel.applyResult.value = false
        }
        finish()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_diy_theme_save_close -> onCloseClicked()
            // The ad background, the unlock label and the preview all share the unlock path, which
            // checks the purchase state itself.
            R.id.bgAdView, R.id.tvAdUnlock -> onUnlockClicked()
            R.id.tv_diy_theme_save_apply -> {
                // When setup is needed, SetupKeyboardActivity is opened with five string extras in
                // a nested bundle, and this branch returns without applying or tracking;
                // setupLauncher finishes the job.
                if (NetworkHelper.shouldShowSetup(this)) {
                    val extra = Bundle(5)
                    extra.putString("name", "diy")
                    extra.putString("key", "diy")
                    extra.putString("source", "diy")
                    extra.putString("type", "diy")
                    extra.putString("activate_source", "other")
                    val intent = Intent(this, SetupKeyboardActivity::class.java)
                    intent.putExtra("extra_bundle", extra)
                    ViewUtils.openActivity(setupLauncher, intent)
                    return
                }

                val themeState = viewModel.themeState
                if (themeState != null) {
                    ThemeApplier.Holder.applyTheme(themeState)
                    viewModel.applyResult.value = true
                }
                val context = App.getContext()
                AnalyticsTracker.track(
                    "diy_finish_page",
                    "apply_click",
                    TrackUtils.commonParams(context)
                )
            }
            R.id.theme_preview_layout -> {
                onUnlockClicked()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.apply {
            ivDiyThemeSaveClose.setOnClickListener(this@DiyThemeSaveActivity)
            bgAdView.setOnClickListener(this@DiyThemeSaveActivity)
            tvAdUnlock.setOnClickListener(this@DiyThemeSaveActivity)
            tvDiyThemeSaveApply.setOnClickListener(this@DiyThemeSaveActivity)
            themePreviewLayout.setOnClickListener(this@DiyThemeSaveActivity)
            // The trailing lambda is the only caller of exitPage(true), so every save in this
            // class starts from PreviewHolder.
            mPreviewHolder = PreviewHolder(themePreview.root, fabKeyboardPreviewSwitch, this@DiyThemeSaveActivity) {
                exitPage(true)
            }
            mPreviewHolder.apply {
                // The preview is shown read-only here: the switch bar, opacity and blur controls
                // are removed, and the long-press and space backgrounds are redrawn.
                switchBar.root.visibility = View.GONE

                opacityView.hide()
                blurView.hide()

                longPressBackground.update()
                spaceBackground.update()

                val margin = resources.getDimensionPixelSize(R.dimen.custom_keyboard_key_margin)
                // Each key's layoutParams is written back after editing, because a setter call is
                // what makes the view lay out again. Only MarginLayoutParams can carry margins, so
                // other types pass through unchanged.
                listOf(keys, functionKeys).forEach {
                    it.forEach { item ->
                        item.layoutParams = item.layoutParams.apply {
                            if (this is ViewGroup.MarginLayoutParams) {
                                leftMargin = margin
                                rightMargin = margin
                            }
                        }
                    }
                }

                functionKeys.forEach {
                    it.setBackgroundColor(Color.TRANSPARENT)
                }

                space.layoutParams = space.layoutParams.apply {
                    if (this is ViewGroup.MarginLayoutParams) {
                        leftMargin = margin
                        rightMargin = margin
                    }
                }

                // The left, right and bottom groups get twice the base margin on a single side;
                // with a base margin of 3px, a left key ends up with a 6px left margin.
                leftKeys.forEach {
                    it.setBackgroundColor(Color.TRANSPARENT)
                    it.layoutParams = it.layoutParams.apply {
                        if (this is ViewGroup.MarginLayoutParams) {
                            leftMargin = margin * 2
                        }
                    }
                }
                rightKeys.forEach {
                    it.setBackgroundColor(Color.TRANSPARENT)
                    it.layoutParams = it.layoutParams.apply {
                        if (this is ViewGroup.MarginLayoutParams) {
                            rightMargin = margin * 2
                        }
                    }
                }
                bottomKeys.forEach {
                    it.setBackgroundColor(Color.TRANSPARENT)
                    it.layoutParams = it.layoutParams.apply {
                        if (this is ViewGroup.MarginLayoutParams) {
                            bottomMargin = margin * 2
                        }
                    }
                }
            }
        }

        // Every observer is bound to this activity's lifecycle, so updates stop once the screen is
        // destroyed.
        viewModel.loadingState.observe(this, ThemeLoadingObserver)
        viewModel.purchaseLiveData.observe(this, ThemeStateObserver(this))
        viewModel.previewState.observe(this, PreviewUpdateObserver(this))
        viewModel.buttonState.observe(this, ButtonStateObserver(this))
        viewModel.keyboardState.observe(this, KeyboardObserver(this))
        viewModel.functionState.observe(this, FunctionObserver(this))
        viewModel.colorState.observe(this, ColorObserver(this))
        viewModel.opacityState.observe(this, OpacityObserver(this))
        viewModel.soundState.observe(this, SoundObserver(this))
        viewModel.textColorState.observe(this, TextColorObserver(this))
        viewModel.blurState.observe(this, BlurObserver(this))
        viewModel.popupState.observe(this, PopupObserver(this))
        viewModel.tagsState.observe(this, TagObserver(this))
        lifecycleScope.launch { PreviewLoader() }

        AdPlacementThree.showBanner(binding.adContainer, this)
        BannerAdManager.showAd(this)

        val purchaseManager = PurchaseManager
        // The listener is attached before loadAd so that callbacks from this first load already
        // reach it.
        purchaseManager.addAdListener(themeDownloadListener)
        purchaseManager.loadAd(this, null)

        val context = App.getContext()
        AnalyticsTracker.track(
            "diy_finish_page",
            "show",
            TrackUtils.commonParams(context),
        )
        // Registered against this activity's lifecycle; back then goes through onCloseClicked,
        // unless the onBackPressed override above is invoked directly.
        onBackPressedDispatcher.addCallback(this) {
            onCloseClicked()
        }
    }

    override fun onDestroy() {
        // Removing the listener before the activity is torn down keeps PurchaseManager from
        // calling back into a destroyed screen.
        PurchaseManager.removeAdListener(themeDownloadListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The ads are preloaded on every resume, so they can be cached before the exit or unlock
        // actions need them.
        AdPlacementTwo.preloadAd(this)
        AdPlacementFour.preloadAd(this)
        AdPlacementFive.preloadAd(this)
    }

    /**
     * These PreviewHolder.Callback hooks do nothing here; the screen reacts through the view model
     * observers instead.
     */
    override fun onProgressChanged(progress: Float, fromUser: Boolean) {
    }

    override fun onPositionChanged(position: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPreviewReady() {
    }

    /**
     * Hides the spinner and shows the unlock background and label, which is the idle state the
     * user can tap.
     */
    private fun showAdLoading() {
        binding.run {
            ViewUtils.gone(loadingIV)
            ViewUtils.visible(bgAdView)
            ViewUtils.visible(tvAdUnlock)
        }
    }

    private fun onUnlockClicked() {
        // Returns early, and skips the analytics below, when there is no purchase state yet or the
        // state is anything other than PURCHASE.
        val currentState = viewModel.purchaseLiveData.value ?: return
        if (currentState != PurchaseState.PURCHASE) return
        val purchaseManager = PurchaseManager
        val isPremium = purchaseManager.isAdReady()
        // A ready ad is shown at once and pendingUnlock is cleared. Otherwise a load is requested,
        // pendingUnlock is set so a failed download can reset the UI, and the buttons are
        // refreshed to match.
        if (isPremium) {
            themeDownloadListener.pendingUnlock = false
            purchaseManager.showAd(this)
        } else {
            themeDownloadListener.pendingUnlock = true
            purchaseManager.loadAd(this, null)
            refreshUnlockState()

            // Starts the purchase coroutine only when PrivacyHelper is enabled and no earlier job
            // is still active, so repeated taps do not launch copies.
            if (PrivacyHelper.isEnabled() && purchaseJob?.isActive != true) {
                purchaseJob = lifecycleScope.launch {
                    purchaseCoroutine(this@DiyThemeSaveActivity)
                }
            }
        }

        val context = App.getContext()
        AnalyticsTracker.track(
            "diy_finish_page",
            "unlock_click",
            TrackUtils.commonParams(context),
        )
    }

    private fun refreshUnlockState() {
        // Returns early once the activity is finishing, so no views are touched during teardown.
        if (isFinishing) return

        val purchasePlacementId = PurchaseManager.placementId
        // A missing ad entry counts the same as one that is not loading. While it loads, the label
        // is swapped for the spinner; otherwise the tappable unlock state returns.
        val isAdCache = AdManager.find(purchasePlacementId)?.isLoading(null) ?: false
        if (isAdCache) {
            binding.run {
                ViewUtils.gone(tvAdUnlock)
                ViewUtils.visible(bgAdView)
                ViewUtils.visible(loadingIV)
            }
        } else {
            showAdLoading()
        }
    }

    /**
     * Returns the fixed name under which this screen is reported.
     */
    override fun getTrackName(): String {
        return "DiyThemeSaveActivity"
    }

    /**
     * Window setup is handed to StatusBarHelper.
     */
    override fun initWindow() {
        StatusBarHelper.setUp(this)
    }
}
