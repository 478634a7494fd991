/*
 * Runs the theme-building screen. A tab pager of resource pages sits under a preview button, and a
 * preview fragment is overlaid in flPreviewContent. Each selection callback writes the chosen item
 * into the view model's customTheme, completeTheme and lockGroup, marks hasChanged, and calls
 * updateTheme. initViews clears the shared SettingsStore session state before the pager is built.
 * Every exit (back icon, system back, save event, listener onExit) goes through handleExit. A
 * local "action_finish_diy_event" broadcast finishes the screen; its receiver is registered in
 * initViews and unregistered in onDestroy.
 */
package com.quaberia.diy.theme.create

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.updateLayoutParams
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2
import base.BindingActivity
import clickext.clickWithTrigger
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayoutMediator
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kika.kikaguide.moduleBussiness.Lock
import com.quaberia.diy.theme.receiver.DiyFinishReceiver
import com.quaberia.diy.theme.res.bg.model.BackgroundCurrentThemeItem
import com.quaberia.diy.theme.res.bg.model.DiyBgSelectItem
import com.quaberia.diy.theme.res.button.model.ButtonInfo
import com.quaberia.diy.theme.res.button.model.DiyButtonItem
import com.quaberia.diy.theme.res.effect.ButtonEffectItem
import com.quaberia.diy.theme.res.font.model.DiyFontInfoItem
import com.quaberia.diy.theme.res.sound.model.DiySoundItem
import com.bralerix.plugin.track.TrackSpec
import createtheme.DiyCreateListener
import createtheme.DiyPageAdapter
import createtheme.DiyPreviewViewModel
import createtheme.DiyTabMediator
import databinding.ActivityCreateThemeBinding
import dialog.DownloadDialog
import diyads.DiyBannerAd
import diyads.DiyCompleteAd
import diyads.DiyEnterAd
import diyads.DiyExitAd
import diyads.DiyNativeAd
import diyads.DiySaveAd
import diyads.DiyUnlockAd
import factory.createViewModelFactory
import listener.DiyPreviewListener
import diy.preview.DiyPreviewFragment
import sound.SoundManager
import statusbar.StatusBarHelper
import track.TrackUtils
import track.addTrackSpec
import track.getTrackSpec
import track.updateNewTrackSpec
import tracker.ExitCancelAction
import com.quaberia.diy.theme.create.ExitConfirmAction
import tracker.SettingsStore
import viewext.hide
import viewext.show

class CreateThemeActivity : BindingActivity<ActivityCreateThemeBinding>(), DiyPreviewListener, DiyCreateListener {
    private val viewModel by viewModels<DiyPreviewViewModel> { createViewModelFactory(this) }

    /** DiyPreviewFragment */
    private val previewFragment = DiyPreviewFragment().apply { arguments = Bundle() }
    /**
     * Filled from the launch intent at the start of initViews; later read for title, key and
     * pageName.
     */
    private val trackSpec = TrackSpec()
    /** 页面适配器 */
    private lateinit var pageAdapter: DiyPageAdapter
    /** TabLayout活动指示器 */
    private var tabMediator: DiyTabMediator? = null
    /** FloatButton, 底部行为 */
    private val bottomBehavior = HideBottomViewOnScrollBehavior<FloatingActionButton>()

    override fun initObserves() {
        // A save event leaves through the same exit path as the back icon, without the back
        // tracking that only system back triggers.
        viewModel.saveEvent.observe(this) { handleExit(false) }
        binding.ivBack.setOnClickListener { handleExit(false) }
        binding.tvSave.clickWithTrigger { viewModel.save(this) }
        binding.fbPreview.clickWithTrigger { showPreview() }
        // 控制返回
        onBackPressedDispatcher.addCallback(this) {
            // Only the system back passes true, so only it reports trackBack when leaving with no
            // changes.
            handleExit(true)
        }
    }

    override fun initViews() {
        // A launch intent without a TrackSpec yields an empty one, so the field is always filled.
        trackSpec.updateNewTrackSpec(intent.getTrackSpec() ?: TrackSpec())
        // 广告
        DiyEnterAd.show(this)
        // 页面
        SettingsStore.backgroundName = ""
        SettingsStore.buttonName = "button_default1"
        SettingsStore.effectName = "animation_default"
        SettingsStore.soundName = "sound_off"
        SettingsStore.pageName = ""
        SettingsStore.fontPosition = 0
        SettingsStore.clickedItems.clear()
        SettingsStore.shownTabs.clear()
        SettingsStore.selectedItems.clear()
        SettingsStore.pageName = trackSpec.pageName
        trackSpec.getExtra("source")

        pageAdapter = DiyPageAdapter(this, this)
        // 从当前主题引入需要特殊设置
        if (intent.getBooleanExtra("user_current_theme", false)) {
            // Both title and key must be non-empty; for example title "blue" produces a background
            // item named "kbtheme_blue" with the spec's key.
            if (trackSpec.title.isNotEmpty() && trackSpec.key.isNotEmpty()) {
                pageAdapter.bgSelectItem =
                    BackgroundCurrentThemeItem(
                        "kbtheme_${trackSpec.title}",
                        trackSpec.key
                    )
            }
        }
        // 页面, TabLayout设置
        with(binding) {
            viewPager.apply {
                adapter = pageAdapter
                // 监听页面选中状态变化
                registerOnPageChangeCallback(pageChangeListener)
                // Keeps one page on each side of the current one attached.
                offscreenPageLimit = 1
            }
            tabMediator = DiyTabMediator(this@CreateThemeActivity, binding.tabLayout)
            // Stored in a field so onPageSelected only restyles tabs once the mediator exists.
            TabLayoutMediator(tabLayout, viewPager, tabMediator!!).attach()
            // fab底部滚动行为
            fbPreview.updateLayoutParams<CoordinatorLayout.LayoutParams> {
                // The behavior hides the preview button while content scrolls down.
                behavior = bottomBehavior
            }
        }
        // Paired with unregisterReceiver in onDestroy; on the event the receiver finishes this
        // activity.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(finishReceiver, IntentFilter("action_finish_diy_event"))
    }

    /**
     * 处理退出
     * 页面展示 -> 隐藏页面
     * 主题未保存 -> 提示离开弹窗
     */
    private fun handleExit(shouldTrackStory: Boolean) {
        // Order matters: a visible preview is hidden first, then unsaved changes raise the
        // confirmation dialog, and only otherwise does the screen close directly.
        if (previewFragment.isVisible) {
            hidePreview()
        } else if (viewModel.hasChanged) {
            DownloadDialog
                .setContent(getString(R.string.diy_exit_create_theme_text))
                .setNegativeText(getString(R.string.diy_exit_create_theme_negative))
                .setNegativeCallback {
                    // The negative button leaves the screen: it reports a cancel with the current
                    // selected items, shows the exit ad and finishes.
                    SettingsStore.trackCancel(SettingsStore.trackSpec(), SettingsStore.selectedItems, ExitConfirmAction)
                    DiyExitAd.show(this)
                    finish()
                    true
                }
                .setPositiveText(getString(R.string.diy_exit_create_theme_positive))
                .setPositiveColor(R.color.diy_permission_positive_color)
                .setPositiveCallback {
                    // The positive button keeps the user on the page and does nothing else.
                    true
                }
                .build()
                .showDialog(supportFragmentManager, "ExitDialog")
        } else {
            if (shouldTrackStory) {
                SettingsStore.trackBack(SettingsStore.trackSpec(), ExitCancelAction)
            }
            DiyExitAd.show(this)
            finish()
        }
    }

    private fun showPreview() {
        // Skips fragment transactions once the activity is finishing.
        if (isFinishing) return
        binding.flPreviewContent.show()
        // Records whether the fragment was already attached, because only then is
        // updateLayoutVisibility called right after the show.
        var isExist = false
        try {
            supportFragmentManager.beginTransaction().apply {
                if (previewFragment.isAdded) {
                    isExist = true
                    show(previewFragment)
                } else {
                    isExist = false
                    add(R.id.flPreviewContent, previewFragment).show(previewFragment)
                }
            }.commitAllowingStateLoss()
            // Runs the committed transaction synchronously, so the fragment's state is current
            // before updateLayoutVisibility. commitAllowingStateLoss does not throw after state is
            // saved.
            supportFragmentManager.executePendingTransactions()
            if (isExist) previewFragment.updateLayoutVisibility()
        } catch (e: Exception) {
            // Exceptions are printed and not rethrown; the container has already been made
            // visible.
            e.printStackTrace()
        }
    }

    /** 隐藏预览页 */
    private fun hidePreview() {
        // Does nothing when the preview is not visible; otherwise the hide is committed and the
        // container is hidden.
        if (previewFragment.isVisible) {
            try {
                supportFragmentManager.beginTransaction().apply {
                    hide(previewFragment)
                    commitAllowingStateLoss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            binding.flPreviewContent.hide()
        }
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Maps the pager position to a tab id. Position 3 becomes 3 when the effect page
            // exists and 4 (sound) when it does not. For example, without the effect page,
            // positions 0–3 become ids 0, 1, 2 and 4. These ids are the ones trackPageTabs names.
            viewModel.tab = if (position == 3)
                if (pageAdapter.hasEffectPage) 3 else 4
            else
                position
            // 设置按钮和图片指示器状态
            if (tabMediator != null) {
                val tabLayout = binding.tabLayout
                // Shows the indicator and selects the icon only on the tab at the pager position
                // and clears them on every other tab; tabs without a custom view are skipped.
                for (i in 0 until tabLayout.tabCount) {
                    val tab = tabLayout.getTabAt(i)
                    if (tab != null) {
                        tab.customView?.let {
                            val indicator = it.findViewById<View>(R.id.indicator)
                            val ivCompat = it.findViewById<AppCompatImageView>(R.id.ivCompat)
                            if (i == position) {
                                indicator?.show()
                                ivCompat?.isSelected = true
                            } else {
                                indicator?.hide()
                                ivCompat?.isSelected = false
                            }
                        }
                    }
                }
            }
            // 切换页面时重新显示预览按钮
            if (bottomBehavior.isScrolledDown) {
                bottomBehavior.slideUp(binding.fbPreview)
            }
            // 预览展示中时刷新预览
            if (binding.flPreviewContent.isShown && previewFragment.isAdded)
                previewFragment.updateLayoutVisibility()
            // 曝光tab
            trackPageTabs()
        }
    }

    private fun trackPageTabs() {
        val tab = viewModel.tab
        // Reports each tab id at most once per session; shownTabs holds the ids as strings and is
        // cleared in initViews. An unknown id is reported as "background".
        if (!SettingsStore.shownTabs.contains(tab.toString())) {
            TrackUtils.reportEvent("diy_theme_page",
                "show",
                SettingsStore.trackSpec().apply {
                    putExtra("tab", when (tab) {
                        0 -> "background"
                        1 -> "button_background"
                        2 -> "font"
                        3 -> "special_effect"
                        4 -> "sound"
                        else -> "background"
                    })
                })
            SettingsStore.shownTabs.add(tab.toString())
        }
    }

    private val finishReceiver = object : DiyFinishReceiver() {
        override fun onFinishEvent() {
            // Ignores the event if the activity is already finishing.
            if (isFinishing) return
            finish()
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, pairing the registration in initViews.
        LocalBroadcastManager.getInstance(applicationContext)
            .unregisterReceiver(finishReceiver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The container is bound on every resume, before the ad calls that follow.
        DiyBannerAd.bindContainer(binding.adContainer, this)
        DiyBannerAd.showAdOnReady(this)
        DiyUnlockAd.showAdOnReady(this)
        DiySaveAd.showAdOnReady(this)
        DiyNativeAd.showAdOnReady(this)
        DiyEnterAd.showAdOnReady(this)
        DiyExitAd.showAdOnReady(this)
        DiyCompleteAd.showAdOnReady(this)
    }

    override fun initStatusBar() {
        StatusBarHelper.setTransparent(this)
    }

    /**
     * The listener callback uses the same exit path as the back icon.
     */
    override fun onExit() {
        handleExit(false)
    }

    override fun onPreviewLoaded() {
    }

    override fun onHidePreview() {
        // _binding is read with safe calls, and the preview is hidden only when its container is
        // currently VISIBLE.
        if (_binding?.flPreviewContent?.visibility == View.VISIBLE) {
            hidePreview()
        }
    }

    override fun onEffectSelected(item: ButtonEffectItem?) {
        // A null item is ignored. A missing lock becomes Lock(0), and updateTheme runs last so it
        // sees the new effect and flags.
        if (item != null) {
            viewModel.customTheme.buttonEffect = item
            viewModel.lockGroup.effectLock = item.lock ?: Lock(0)
            viewModel.effectChanged.value = true
            viewModel.hasChanged = true
            viewModel.updateTheme()
        }
    }

    override fun onSoundSelected(item: DiySoundItem?) {
        val sound = item?.sound
        // Needs both an item and its sound. The sound is played at once, before the theme update.
        if (item != null && sound != null) {
            viewModel.customTheme.sound = sound
            viewModel.lockGroup.soundLock = item.lock
            SoundManager.getInstance().play(sound)
            viewModel.hasChanged = true
            viewModel.updateTheme()
        }
    }

    override fun onBackgroundSelected(item: DiyBgSelectItem) {
        // The view model applies the background first; the two completeTheme flags are copied from
        // the item afterwards.
        viewModel.setBackground(item.uri, item.downloadUrl, true, item.hasPreview, item.lock)
        viewModel.completeTheme.hasCustomBackground = item.hasCustomBackground
        viewModel.completeTheme.isCurrentTheme = item.isCurrentTheme
    }

    override fun onButtonSelected(item: DiyButtonItem?) {
        viewModel.customTheme.isSaved = false
        // A null item falls back to the default button. The index is 0 for the flat button, 1 for
        // the normal button and 2 for anything else.
        val buttonInfo = item?.buttonInfo ?: ButtonInfo.getDefault()
        val index =
            if (ButtonInfo.getFlat().id == buttonInfo?.id) 0
            else if (ButtonInfo.getNormal().id == buttonInfo?.id) 1
            else 2
        val isNewOldStyle = buttonInfo?.isOldStyle ?: false
        // Read before setKeyBorderStyle runs, so it reflects the button being replaced.
        val isCurrentOldStyle = viewModel.customTheme.buttonInfo?.isOldStyle ?: false
        // Switching from a non-old-style button to an old-style one sets opacity 48, and switching
        // back sets 255. Any other switch keeps the current opacity, so repeated old-to-old picks
        // do not reset it.
        viewModel.customTheme.keyBorderOpacity =
            if (isNewOldStyle && !isCurrentOldStyle) 48
            else if (!isNewOldStyle && isCurrentOldStyle) 255
            else
                viewModel.customTheme.keyBorderOpacity
        viewModel.customTheme.setKeyBorderStyle(index, buttonInfo)
        viewModel.completeTheme.buttonThumbUrl = item?.thumbUrl ?: ""
        // Missing lock becomes Lock(0), as for effects.
        viewModel.lockGroup.buttonLock = item?.lock ?: Lock(0)
        viewModel.buttonChanged.value = true
        viewModel.hasChanged = true
        viewModel.updateTheme()
    }

    override fun onFontSelected(item: DiyFontInfoItem?) {
        // Font handling, including a null item, is done inside the view model.
        viewModel.setFont(item, true)
    }

    override fun getViewBinding(): ActivityCreateThemeBinding {
        return ActivityCreateThemeBinding.inflate(layoutInflater)
    }

    companion object {
        /**
         * The useCurrentTheme flag is stored under the key that initViews reads to preselect the
         * current theme's background.
         */
        fun newIntentWithCurrentTheme(
            context: Context,
            trackSpec: TrackSpec?,
            useCurrentTheme: Boolean) =
            Intent(context, CreateThemeActivity::class.java).also {
                it.addTrackSpec(trackSpec)
                it.putExtra("user_current_theme", useCurrentTheme)
            }

        /**
         * JvmStatic exposes this as a static method to Java callers; it always launches without
         * the current theme.
         */
        @JvmStatic
        fun newIntent(context: Context, trackSpec: TrackSpec?) =
            newIntentWithCurrentTheme(context, trackSpec, false)
    }
}
