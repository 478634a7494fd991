/*
 * Shows one theme pack as a keyboard page, a wallpaper page and an optional cool-font page under
 * tabs, with an unlock panel on top. onCreate asks ThemeDetailViewModel for the pack, and showPack
 * fills the page and panel view models from the loaded item and builds the pages. mirrorStates
 * copies the keyboard and wallpaper states into the view models the panel reads. unlockPack marks
 * all three resources as 2, then shows or loads the rewarded ad. The ad callbacks end in
 * onUnlockResult, which saves the unlock on success and writes the final states.
 */
package com.bralerix.ui.themes.group

import admanager.AdManager
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.ralvetra.unlock.RalveTraUnlockFragment
import com.bralerix.data.model.pack.PackItem
import com.bralerix.data.model.pack.WallpaperEntry
import com.bralerix.data.model.pack.toCoolFontResource
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.ui.themes.group.keyboard.PackKeyboardViewModel
import com.bralerix.ui.themes.group.keyboard.KeyboardViewModel
import com.bralerix.ui.themes.group.keyboard.RalveTraKeyboardDetailFragment
import com.bralerix.ui.weiget.StatusPageView
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import ralvetra.PackViewModel
import ralvetra.RalveTraUnlockCallback
import ralvetra.RalveTraViewModel
import repository.WallpaperRepository
import ui.fonts.CoolFontFragment
import util.EventObserver
import wallpaper.detail.WallpaperDetailFragment
import wallpaper.detail.WallpaperViewModel

/**
 * Theme-pack detail: a keyboard tab, a wallpaper tab and a cool-font tab over one pack (content server
 * pack/<key>.json), and the unlock panel that unlocks the whole pack with a rewarded ad. The tabs
 * and the panel share this activity's view models.
 */
class ThemePackActivity : AppCompatActivity(), RalveTraUnlockCallback {
    /**
     * All of these come from the activity's ViewModelStore; the keyboard tab's click actions fetch
     * the same PackKeyboardViewModel through ViewModelProvider(requireActivity()).
     */
    private val detailViewModel: ThemeDetailViewModel by viewModels()
    private val keyboardState: PackKeyboardViewModel by viewModels()
    private val packViewModel: PackViewModel by viewModels()
    private val wallpaperViewModel: WallpaperViewModel by viewModels()
    private val themeViewModel: RalveTraViewModel by viewModels()
    private val keyboardViewModel: KeyboardViewModel by viewModels()
    private val wallpaperPanel: wallpaper.WallpaperDetailViewModel by viewModels()
    private val coolFontViewModel: coolfont.CoolFontViewModel by viewModels()
    private lateinit var statusView: StatusPageView
    /**
     * Set only by onAdRewarded and reset by each unlockPack. It is read when the ad closes, so
     * closing the ad without a reward counts as a failed unlock.
     */
    private var rewarded = false

    private val unlockAd = object : AdManager.Listener {
        override fun onAdLoaded(oid: String) {
            // An ad that finishes loading after the activity started finishing is not shown.
            if (!isFinishing) RewardAdLoader.show(this@ThemePackActivity)
        }

        override fun onAdLoadFailed(oid: String, message: String) = onUnlockResult(false)
        override fun onAdRewarded(oid: String) {
            rewarded = true
        }

        // Closing the ad ends the unlock, and its success depends on whether a reward arrived
        // before the close.
        override fun onAdClosed(oid: String) = onUnlockResult(rewarded)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_pack)
        statusView = findViewById(R.id.packStatus)
        val key = intent.getStringExtra(KEY_PACK) ?: ""
        // Retry hides the error and runs load again, which shows the spinner.
        statusView.setRetryListener { statusView.setErrorVisible(false); load(key) }
        detailViewModel.packLoaded.observe(this) { item ->
            statusView.setLoadingVisible(false)
            // A null item means the load failed, so the error page with its retry shows. Pages are
            // built only on a fresh start, because after recreation the fragment manager restores
            // the fragments it already holds.
            if (item == null) statusView.setErrorVisible(true) else if (savedInstanceState == null) showPack(item)
        }
        mirrorStates()
        // The view model survives configuration changes, so an already loaded pack is not fetched
        // again; LiveData delivers its last value to the new observer.
        if (detailViewModel.ralveTraItem == null) load(key)
    }

    private fun load(key: String) {
        statusView.setLoadingVisible(true)
        detailViewModel.loadPack(key)
    }

    private fun showPack(item: PackItem) {
        findViewById<View>(R.id.packContent).visibility = View.VISIBLE
        themeViewModel.ralveTraItem = item
        // If the pack key is already recorded as unlocked, unlockInfo is cleared, which makes
        // unlockPack return early.
        keyboardState.isUnlocked = WallpaperRepository.isUnlocked(item.key)
        if (keyboardState.isUnlocked) themeViewModel.unlockInfo = null
        packViewModel.packItem = item
        coolFontViewModel.coolFontResource = item.fontContent?.toCoolFontResource()
        // Checked in order, so an existing font file gives 6 even while unlock info is present,
        // unlock info gives 1, and otherwise the state is 3.
        coolFontViewModel.mutableUnlockState.value = when {
            coolfont.CoolFontViewModel.fontFile(this, item.key ?: "").isFile -> 6
            themeViewModel.unlockInfo != null -> 1
            else -> 3
        }
        // The entry from wallContent comes before the one from lockContent, and either is left out
        // when the pack lacks it.
        wallpaperPanel.mutableWallpaperList.value = listOfNotNull(
            item.wallContent?.let { WallpaperEntry(false, it.imageUrl) },
            item.lockContent?.let { WallpaperEntry(true, it.imageUrl) }
        )
        // The cool-font page is added only when the pack has font content, so there are two or
        // three pages and their indices line up with TABS.
        val pages = listOfNotNull(RalveTraKeyboardDetailFragment(), WallpaperDetailFragment(),
            CoolFontFragment().takeIf { coolFontViewModel.coolFontResource != null })
        val transaction = supportFragmentManager.beginTransaction()
        // Every page is added with its TABS tag and all but the first are hidden, so the keyboard
        // page shows first. commitNow makes the fragments exist before any tab selection can show
        // or hide them.
        pages.forEachIndexed { i, page -> transaction.add(R.id.packPages, page, TABS[i]).apply { if (i > 0) hide(page) } }
        transaction.commitNow()
        val tabs = findViewById<TabLayout>(R.id.packTabs)
        // Tabs map to pages by position, so the cool-font tab is added only when its page exists;
        // otherwise pages[tab.position] could go out of range.
        if (pages.size > 2) tabs.addTab(tabs.newTab().setText(R.string.coolfont))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val show = pages[tab.position]
                themeViewModel.selectedType = show.tag
                // Exactly one page is shown and the others are hidden, so fragments keep their
                // state across tab switches.
                supportFragmentManager.beginTransaction().apply { pages.forEach { if (it === show) show(it) else hide(it) } }.commit()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The panel appears when the pack still has unlock info or is already unlocked; a pack
        // with neither gets no panel.
        if (themeViewModel.unlockInfo != null || keyboardState.isUnlocked) showUnlockPanel()
    }

    /** Copies the tabs' states into the states the unlock panel reads. */
    private fun mirrorStates() {
        keyboardState.downloadStatus.observe(this) { keyboardViewModel.mutableUnlockState.value = it }
        keyboardState.detailState.observe(this) { keyboardViewModel.mutableThemeDetail.value = it }
        // Progress values outside 0..100 are not copied to the panel.
        keyboardState.downloadProgress.observe(this) { if (it in 0..100) themeViewModel.progress.value = it }
        wallpaperViewModel.unlockState.observe(this) { wallpaperPanel.mutableUnlockState.value = it }
        // An unlock request from the wallpaper page starts the same pack-wide unlock as the
        // keyboard page's button.
        wallpaperViewModel.unlockRequest.observe(this, EventObserver { unlockPack() })
    }

    fun showUnlockPanel() {
        // The tag lookup keeps repeated calls from stacking a second panel.
        if (supportFragmentManager.findFragmentByTag(PANEL) != null) return
        themeViewModel.unlockPanelVisible.value = true
        supportFragmentManager.beginTransaction().add(R.id.unlockPanel, RalveTraUnlockFragment(), PANEL).commit()
    }

    override fun onUnlockPanelHidden() {
        themeViewModel.unlockPanelVisible.value = false
        // commitAllowingStateLoss lets the removal go through even after the state was saved,
        // where commit would throw.
        panel()?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
    }

    private fun panel() = supportFragmentManager.findFragmentByTag(PANEL) as? RalveTraUnlockFragment

    /** Unlocks every resource of the pack with one rewarded ad. */
    fun unlockPack() {
        // Without unlock info no ad is requested and no state changes.
        if (themeViewModel.unlockInfo == null) return
        rewarded = false
        // All three resources show 2 while the ad runs; onUnlockResult replaces it on both the
        // load-failure path and the close path.
        keyboardState.downloadStatusData.value = 2
        wallpaperViewModel.unlockState.value = 2
        coolFontViewModel.mutableUnlockState.value = 2
        // The listener is added before show or load, so no callback is missed; onUnlockResult
        // removes it.
        AdManager.addListener(RewardAdLoader.oid, unlockAd)
        // An ad that is already loaded is shown at once; otherwise it is loaded and onAdLoaded
        // shows it.
        if (AdManager.isLoaded(RewardAdLoader.oid)) RewardAdLoader.show(this) else RewardAdLoader.load(this)
    }

    private fun onUnlockResult(success: Boolean) {
        AdManager.removeListener(RewardAdLoader.oid, unlockAd)
        // The listener is removed before this check, so a finishing activity still detaches it.
        if (isFinishing) return
        if (success) {
            // The unlock is saved under the pack key, with an empty key when no item is set.
            WallpaperRepository.saveUnlockedWallpaper(Wallpaper(themeViewModel.ralveTraItem?.key ?: "", isPack = true))
            themeViewModel.unlockInfo = null
            keyboardState.isUnlocked = true
            detailViewModel.autoApply = true
        }
        // refreshStatus recomputes the keyboard status from the installed themes, the download
        // service and the lock, which replaces the 2 set in unlockPack.
        keyboardState.keyboardDetail?.let { keyboardState.refreshStatus(it) }
        wallpaperViewModel.unlockState.value = if (success) 3 else 1
        coolFontViewModel.mutableUnlockState.value = if (success) 3 else 1
        // The panel is touched only while its view exists. Success calls updateUnlockPanel(false);
        // failure refreshes its list.
        panel()?.takeIf { it.view != null }?.let { if (success) it.updateUnlockPanel(false) else it.refreshList() }
    }

    /** Applies the unlocked pack: the keyboard downloads if needed, then applies. */
    fun applyPack() {
        detailViewModel.autoApply = true
        // Status 6 means the keyboard is already downloaded, so it is applied at once; otherwise a
        // download starts, and autoApply lets it apply once finished.
        if (keyboardState.downloadStatus.value == 6) keyboardState.applyTheme() else keyboardState.startDownload()
    }

    companion object {
        const val KEY_PACK = "key_pack"
        private const val PANEL = "unlock_panel"
        /** Tags of the tabs' pages, which are also the unlock panel's resource types. */
        private val TABS = listOf("keyboard", "wallpaper", "cool_font")
    }
}
