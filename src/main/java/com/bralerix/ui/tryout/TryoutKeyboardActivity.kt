/*
 * Builds a keyboard try-out screen from an Intent: the companion factories write a numeric tryout
 * type, package name, source, tracking spec and optional wallpaper extras, and readIntentExtras
 * copies those extras into fields. setupContent, setupList and bindListeners then use the fields
 * to build the list, toolbar, keyboard preview, analytics events and enter ad. Connectivity
 * decides between a live KeyboardPreviewController and the system keyboard preview, and offline
 * package or wallpaper types gain a DIY list item. finish is intercepted so that an exit dialog or
 * exit ad runs first, unless skipFinishDialog was set by a path that already chose to leave.
 */
package com.bralerix.ui.tryout

import ad.PageType
import analytics.Analytics
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import event.EventMessages
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import applyad.ActivateDefaultAd
import applyad.ActivatePopStyleAd
import applyad.ApplyEnterAd
import applyad.ApplyExitAd
import base.BindingActivity
import com.bumptech.glide.Glide
import app.AppGlobals
import com.quaberia.diy.theme.create.CreateThemeActivity
import com.bralerix.data.model.Multiple
import com.bralerix.data.model.keyboard.TryoutDiyKeyboard
import com.bralerix.data.model.keyboard.TryoutKeyboardAd
import com.bralerix.data.model.keyboard.TryoutKeyboardTitle
import com.bralerix.data.model.pack.WallPackContent
import com.bralerix.plugin.ad.AdCoverManager
import com.bralerix.plugin.keyboard.KeyboardPreviewController
import com.bralerix.plugin.manager.App
import com.bralerix.plugin.track.TrackSpec
import com.bralerix.ui.dialog.pelvezo.PelveZoApply
import commonad.CommonBannerAd
import commonad.CommonEnterAd
import commonad.CommonExitAd
import config.TTFConfig
import config.ThemeManager
import databinding.TryoutKeyboardActivityBinding
import diyad.DiyEnterAd
import diyad.DiyExitAd
import diyconfig.DiyConfig
import event.Event
import app.pelvezo.PelveZoManager
import imagetransform.BackgroundTransformation
import java.text.SimpleDateFormat
import java.util.Date
import keyboardconfig.KeyboardConfig
import keyboardlayout.LayoutHelper
import kotlinx.coroutines.launch
import network.NetworkHelper
import org.greenrobot.eventbus.EventBus
import packageconfig.PackageConfig
import preference.PreferenceHelper
import rate.RateHelper
import remoteconfig.RemoteConfigHelper
import sourcelog.SourceLogger
import statusbar.StatusBarHelper
import superad.SuperBannerAd
import superad.SuperEnterAd
import superad.SuperExitAd
import themeconfig.ThemeConfig
import tracking.AnalyticsTracker
import tracking.TrackUtils
import tryout.TryoutAdapter
import tryout.TryoutViewModel
import type11ad.Type11EnterAd
import type11ad.Type11ExitAd
import type13ad.Type13EnterAd
import type13ad.Type13ExitAd
import type17ad.Type17EnterAd
import type17ad.Type17ExitAd
import uihelper.DisplayHelper
import uihelper.KeyboardPreviewHelper
import viewutil.ViewUtils

@Suppress("SpellCheckingInspection")
class TryoutKeyboardActivity : BindingActivity<TryoutKeyboardActivityBinding>() {
    /**
     * Factories that encode what to try out; each one puts key_tryout_type and key_source on the
     * Intent, and readIntentExtras reads those keys back with matching defaults.
     */
    companion object {
        const val SOURCE_KEYBOARD = "keyboard"
        const val SOURCE_MORE_KEYBOARD = "more_keyboard"
        const val SOURCE_DIY = "diy"

        /**
         * With an empty source and a null config, createThemeIntent takes its else branch, so the
         * result carries type 15, an empty package name and no track spec.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return createThemeIntent(context, "", null, null)
        }

        fun createThemeIntent(
            context: Context,
            source: String,
            currentConfig: TTFConfig?,
            pageInfo: TrackSpec?,
        ): Intent {
            // The branch is chosen by the runtime config class. ThemeConfig gives type 4,
            // KeyboardConfig type 1, PackageConfig type 3, DiyConfig type 5, and anything else,
            // null included, gives type 15.
            return when (currentConfig) {
                is ThemeConfig -> createTryoutIntent(context, 4, source, pageInfo).also {
                    // Overwrites the key_package_name that createTryoutIntent filled from the
                    // currently applied theme, so the config passed in wins over the current
                    // theme.
                    it.putExtra("key_package_name", currentConfig.name)
                }

                is KeyboardConfig -> createKeyboardIntent(
                    context,
                    currentConfig.packageName,
                    source,
                    pageInfo
                )

                is PackageConfig -> createPackageIntent(
                    context,
                    currentConfig.packageName,
                    source,
                    pageInfo
                )

                is DiyConfig -> createTryoutIntent(context, 5, source, pageInfo).also {
                    it.putExtra("key_package_name", currentConfig.name)
                }

                else -> {
                    val intent = Intent(context, TryoutKeyboardActivity::class.java)
                    intent.putExtra("key_tryout_type", 15)
                    intent.putExtra("key_package_name", "")
                    intent.putExtra("key_source", source)
                    pageInfo?.let { TrackUtils.putTrackSpec(intent, it) }
                    intent
                }
            }
        }

        /**
         * Writes type 3. A null packageName is stored as-is and becomes "" when readIntentExtras
         * reads it.
         */
        fun createPackageIntent(
            context: Context,
            packageName: String?,
            source: String,
            pageInfo: TrackSpec?
        ): Intent {
            val intent = Intent(context, TryoutKeyboardActivity::class.java)
            intent.putExtra("key_tryout_type", 3)
            intent.putExtra("key_package_name", packageName)
            intent.putExtra("key_source", source)
            pageInfo?.let { TrackUtils.putTrackSpec(intent, it) }
            return intent
        }

        fun createKeyboardIntent(
            context: Context,
            packageName: String,
            source: String,
            pageInfo: TrackSpec?
        ): Intent {
            // createTryoutIntent first stores the current theme's identifier, and the next line
            // replaces it with the requested package name.
            val intent = createTryoutIntent(context, 1, source, pageInfo)
            intent.putExtra("key_package_name", packageName)
            return intent
        }

        fun createTryoutIntent(
            context: Context,
            type: Int,
            source: String,
            pageInfo: TrackSpec?
        ): Intent {
            val intent = Intent(context, TryoutKeyboardActivity::class.java)
            intent.putExtra("key_tryout_type", type)
            intent.putExtra("key_source", source)
            // When the caller supplies no package name, the default is the applied theme's
            // identifier: name for ThemeConfig and DiyConfig, packageName for KeyboardConfig and
            // PackageConfig, and "" for any other type.
            val currentThemeConfig = ThemeManager.Holder.instance.currentTheme
            val pn = when (currentThemeConfig) {
                is ThemeConfig -> {
                    currentThemeConfig.name
                }

                is KeyboardConfig -> {
                    currentThemeConfig.packageName
                }

                is PackageConfig -> {
                    currentThemeConfig.packageName
                }

                is DiyConfig -> {
                    currentThemeConfig.name
                }

                else -> {
                    ""
                }
            }
            intent.putExtra("key_package_name", pn)
            pageInfo?.let { TrackUtils.putTrackSpec(intent, it) }
            return intent
        }

        fun createWallpaperIntent(
            context: Context,
            themePackageName: String,
            wallpaperConfig: WallPackContent?,
            source: String?,
            pageInfo: TrackSpec?
        ): Intent {
            // Writes type 20 and forces is_super to true, which later selects the Super banner,
            // enter and exit ads. A null source is read back as "".
            val intent = Intent(context, TryoutKeyboardActivity::class.java)
            intent.putExtra("key_tryout_type", 20)
            intent.putExtra("key_package_name", themePackageName)
            intent.putExtra("wallpaper_pack", wallpaperConfig)
            intent.putExtra("is_super", true)
            intent.putExtra("key_source", source)
            TrackUtils.putTrackSpec(intent, pageInfo)
            return intent
        }
    }

    private var layoutHelper: LayoutHelper? = null
    private val viewModel: TryoutViewModel by viewModels()
    /**
     * One-shot flag: when true, the next finish call skips the dialog and exit ad and clears the
     * flag again.
     */
    private var skipFinishDialog = false

    /**
     * The default of 1 matches the getIntExtra default, so a missing extra and an untouched field
     * behave the same.
     */
    private var tryoutType = 1
    private var packageName = ""
    private var wallPack: WallPackContent? = null
    private var isSuper = false
    private var source = ""
    /**
     * Filled from key_target, which none of the factories in this file set. It is read only when
     * source is SOURCE_MORE_KEYBOARD.
     */
    private var target = ""

    private val adapter = TryoutAdapter()
    /**
     * Posted by present with a 200 ms delay so the system keyboard preview can be tried again
     * after the fallback views are hidden.
     */
    private val retryLayoutRunnable = Runnable {
        KeyboardPreviewHelper.showKeyboardPreviewIfAvailable(this, binding.etKeyboardTry)
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. RESULT_OK from the input method settings closes the screen without
     * the exit dialog.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                skipFinishDialog = true
                finish()
            }
        }

    override fun initWindow() {
        super.initWindow()
        StatusBarHelper.setup(this)
    }

    override fun inflateBinding(): TryoutKeyboardActivityBinding {
        return TryoutKeyboardActivityBinding.inflate(layoutInflater)
    }

    /**
     * The list starts with a title item holding the current time as "HH:mm", e.g. "09:05". Types 3
     * and 20 also get a DIY item and a diyEvent when there is no network.
     */
    override fun setupContent() {
        val isOnline = NetworkHelper.isOnline(this)
        val type = tryoutType
        val list = ArrayList<Multiple>()
        val currentTime = SimpleDateFormat("HH:mm").format(Date())
        list.add(TryoutKeyboardTitle(0, currentTime))
        if (!isOnline && (type == 3 || type == 20)) {
            list.add(TryoutDiyKeyboard())
            viewModel.diyEvent.value = Event(true)
        }
        viewModel.items.value = list

        // layoutListener is a property set during construction, so it already exists here even
        // though it is declared further down.
        val helper = LayoutHelper(binding.rootLayout, DisplayHelper.getStatusBarHeight(this))
        layoutHelper = helper
        helper.listeners.add(layoutListener)

        // Each emission replaces the adapter's whole list, which is why a full
        // notifyDataSetChanged is used.
        viewModel.itemsData.observe(this) { itemList ->
            adapter.items.clear()
            adapter.items.addAll(itemList)
            adapter.notifyDataSetChanged()
            if (viewModel.items.value?.none { it is TryoutKeyboardAd } == true) {
                binding.flPreview.visibility
            }
        }

        // A true preview state falls back to present only when the system keyboard preview cannot
        // be shown.
        viewModel.previewState.observe(this) { state ->
            if (state && !KeyboardPreviewHelper.showKeyboardPreviewIfAvailable(this, binding.etKeyboardTry)) {
                present()
            }
        }
        viewModel.diyShowEvent.observe(this) {
            viewModel.logShow(intent, "diy_show")
        }

        // Wallpaper try-outs (type 20) get the Super banner; every other type gets the common
        // banner.
        val popupConfig = if (tryoutType == 20) SuperBannerAd else CommonBannerAd
        popupConfig.attach(binding.adContainer, this)
        // The banner container is hidden while a covering ad is on screen and shown again after
        // it. The nullable _binding makes a callback do nothing when no binding exists.
        AdCoverManager.register(this, object : AdCoverManager.AdCoverListener {
            override fun onAdShown() {
                _binding?.adContainer?.let { ViewUtils.hide(it) }
            }

            override fun onAdHidden() {
                _binding?.adContainer?.let { ViewUtils.show(it) }
            }
        })
    }

    override fun bindListeners() {
        // Must run first: setupList and both type switches below read the fields this fills.
        readIntentExtras()
        setupList()
        // Clears the system keyboard preview before leaving. finish still goes through the dialog
        // and exit-ad logic.
        binding.toolBar.setNavigationListener {
            KeyboardPreviewHelper.clearKeyboardPreview(this)
            finish()
        }
        binding.tvActivate.setOnClickListener {
            activityResultLauncher.launch(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
        }
        // Types 1, 3, 9 and 20 log through the view model and type 15 logs a layout-open event.
        // Every other type logs theme_apply_page with name, key, count and source extras.
        when (tryoutType) {
            1, 3, 9, 20 -> viewModel.logShow(
                intent,
                "show"
            )

            15 -> {
                val context = App.getContext()
                AnalyticsTracker.track(
                    "check_out_activity_layout",
                    "check_out_activity_layout_kb_open",
                    TrackUtils.newExtra(context)
                )
            }

            else -> {
                val context = App.getContext()
                val extra = TrackUtils.newExtra(context)
                extra.put("name", getTrackName())
                extra.put("key", getTrackKey())
                extra.put("n", SourceLogger.getCount(this).toString())
                extra.put("source", source)
                AnalyticsTracker.track("theme_apply_page", "show", extra)
            }
        }
        // The enter ad depends on the type. Type 10 picks Super or Common by isSuper, and any
        // unlisted type falls back to ApplyEnterAd. getExitAd mirrors this mapping.
        val presentPopup = when (tryoutType) {
            5 -> DiyEnterAd
            13 -> Type13EnterAd
            17 -> Type17EnterAd.Instance
            20 -> SuperEnterAd
            9 -> CommonEnterAd
            10 -> if (isSuper) SuperEnterAd else CommonEnterAd
            11 -> Type11EnterAd
            else -> ApplyEnterAd
        }
        presentPopup.show(this)
    }

    /**
     * Example: source "more_keyboard" returns target, source "diy" returns "diy", and an
     * unrecognised source such as "" returns packageName.
     */
    fun getTrackKey(): String {
        return when (source) {
            SOURCE_KEYBOARD -> SOURCE_KEYBOARD
            SOURCE_DIY -> SOURCE_DIY
            SOURCE_MORE_KEYBOARD -> target
            else -> packageName
        }
    }

    /**
     * Same mapping as getTrackKey except for the fallback, which is the theme name the toolbar got
     * from bindTheme in setupList.
     */
    fun getTrackName(): String {
        return when (source) {
            SOURCE_KEYBOARD -> SOURCE_KEYBOARD
            SOURCE_DIY -> SOURCE_DIY
            SOURCE_MORE_KEYBOARD -> target
            else -> binding.toolBar.themeName
        }
    }

    /**
     * With the flag set, the activity closes at once. Otherwise a coroutine decides between the
     * exit dialog and the exit ad.
     */
    override fun finish() {
        if (skipFinishDialog) {
            skipFinishDialog = false
            super.finish()
        } else {
            lifecycleScope.launch {
                val activity = this@TryoutKeyboardActivity
                // The app exchange dialog is offered only once the rate dialog has been shown
                val dialog = if (NetworkHelper.isOnline(activity) || !PreferenceHelper.getDefault(activity)
                        .getBoolean("com.kikatech.theme.shared.preference.key.RATE", false)
                ) {
                    // A dialog is loaded only when the device is offline and the RATE preference
                    // is true. Online, or without that preference, the result is null.
                    null
                } else {
                    PelveZoManager.loadDialog(activity, PelveZoApply, "apply_exit")
                }
                // With no dialog, the exit ad is shown and the activity really finishes. super@ is
                // required because calling finish here would re-enter this override. When a dialog
                // is shown, the activity is not finished here.
                if (dialog == null) {
                    getExitAd().show(activity)
                    super@TryoutKeyboardActivity.finish()
                    PelveZoManager.rateDialogShown = false
                } else {
                    dialog.showDialog(supportFragmentManager, "pelveZo")
                }
            }
        }
    }

    /**
     * Same type-to-page mapping as the enter ad. onResume loads this page in advance so finish can
     * show it.
     */
    fun getExitAd(): PageType {
        return when (tryoutType) {
            5 -> DiyExitAd
            13 -> Type13ExitAd
            17 -> Type17ExitAd.Instance
            20 -> SuperExitAd
            9 -> CommonExitAd
            10 -> if (isSuper) SuperExitAd else CommonExitAd
            11 -> Type11ExitAd
            else -> ApplyExitAd
        }
    }

    fun readIntentExtras() {
        // With no Intent, every field keeps its previous value. Missing string extras become "".
        val intent = intent ?: return
        tryoutType = intent.getIntExtra("key_tryout_type", 1)
        packageName = intent.getStringExtra("key_package_name") ?: ""
        wallPack = intent.getParcelableExtra<WallPackContent>("wallpaper_pack")
        isSuper = intent.getBooleanExtra("is_super", false)
        source = intent.getStringExtra("key_source") ?: ""
        target = intent.getStringExtra("key_target") ?: ""
    }

    /**
     * Runs from both bindListeners and onNewIntent, so it replaces the layout manager, click
     * handler and adapter each time instead of adding to them.
     */
    fun setupList() {
        binding.recyclerList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter.onItemClick = { item ->
            when (item) {
                is TryoutDiyKeyboard -> {
                    // Reuses the incoming track spec, or a new one, and marks it as coming from
                    // apply_page. The skip flag then lets this screen close without the exit
                    // dialog or ad.
                    val spec = TrackUtils.getTrackSpec(intent) ?: TrackSpec()
                    spec.pageName = "apply_page"
                    val createIntent = CreateThemeActivity.newIntentWithCurrentTheme(this, spec, true)
                    AppGlobals.startActivity(this, createIntent)
                    skipFinishDialog = true
                    finish()
                }
            }
        }
        binding.recyclerList.adapter = adapter
        adapter.isSuper = isSuper
        // The wallpaper background is shown only when the pack has a non-empty image URL.
        wallPack?.let { wallPack ->
            wallPack.wallContent?.imageUrl?.let { url ->
                if (url.isNotEmpty()) {
                    binding.bgWallIV.visibility = View.VISIBLE
                    Glide.with(this).load(url).transform(BackgroundTransformation())
                        .into(binding.bgWallIV)
                }
            }
        }

        lifecycleScope.launch {
            applyTriedTheme()
        }
        binding.toolBar.bindTheme(packageName)
        // Offline, the system keyboard preview is tried and present is the fallback. Online, a
        // live preview controller is built instead.
        if (!NetworkHelper.isOnline(this)) {
            if (!KeyboardPreviewHelper.showKeyboardPreviewIfAvailable(this, binding.etKeyboardTry)) {
                present()
            }
        } else {
            val preview = binding.keyboardContainer
            val name = packageName
            preview.useDefault = false
            val themeManager = ThemeManager.Holder.instance
            // Lookup order: installed, downloaded, local, asset, then the default theme; an empty
            // name goes straight to the default. A null result leaves the preview without a
            // controller.
            val theme: TTFConfig? = if (name.isEmpty()) {
                themeManager.getDefaultTheme(preview.context)
            } else {
                themeManager.findInstalledTheme(name)
                    ?: themeManager.findDownloadedTheme(name)
                    ?: themeManager.findLocalTheme(name)
                    ?: themeManager.findAssetTheme(name)
                    ?: themeManager.getDefaultTheme(preview.context)
            }
            if (theme != null) {
                preview.controller = KeyboardPreviewController(preview, theme)
            }
        }
    }

    fun applyTriedTheme() {
        val themeManager = ThemeManager.Holder.instance
        // Returns early when the theme is already applied, so activated keeps its previous value.
        if (themeManager.isApplied(packageName)) {
            return
        }

        // Unlike the preview lookup, this search checks the local theme list by name before
        // findLocalTheme and never falls back to asset or default themes. A miss sets activated to
        // false.
        val theme = themeManager.findInstalledTheme(packageName)
            ?: themeManager.findDownloadedTheme(packageName)
            ?: themeManager.getLocalThemes()
                .firstOrNull { it.name == packageName }
            ?: themeManager.findLocalTheme(packageName)

        if (theme != null) {
            themeManager.applyTheme(theme)
            viewModel.activated.value = true
        } else {
            viewModel.activated.value = false
        }
    }

    /**
     * Hides the preview frame and the activate button, then retries the system keyboard preview
     * after 200 ms.
     */
    fun present() {
        ViewUtils.hide(binding.flPreview)
        ViewUtils.hide(binding.tvActivate)

        binding.etKeyboardTry.postDelayed(retryLayoutRunnable, 200L)
    }

    override fun onDestroy() {
        // The LayoutHelper itself is the global layout listener on its view, so it is removed from
        // that view's tree observer.
        layoutHelper?.let { it.view.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        EventMessages.post(23, null, EventBus.getDefault())
        super.onDestroy()
    }

    /**
     * Trace with rating enabled: stored count 0 becomes 1 with no dialog. Count 1 becomes 2, shows
     * the dialog, sets the RATE flag and logs the event. From count 2 on, nothing changes.
     */
    private val layoutListener = object : LayoutHelper.Listener {
        override fun onLayoutReady() {
            if (!isFinishing) {
                val activity = this@TryoutKeyboardActivity
                val rateHelper = RateHelper(activity)
                val rateEnabled = rateHelper.isRateEnabled()
                val completeCount = rateHelper.prefs.getInt("setup_keyboard_complete_count", 0)
                var rateShown = false
                // The rate dialog appears on the second completed keyboard setup
                if (completeCount < 2 && rateEnabled) {
                    val newCount = completeCount + 1
                    if (newCount == 2) {
                        rateHelper.showRateDialog(activity, null)
                        rateHelper.prefs.edit()
                            .putBoolean("com.kikatech.theme.shared.preference.key.RATE", true).apply()
                        Analytics.logEvent(activity, "theme_rate_dialog", "rate_dialog_show")
                        rateShown = true
                    }
                    rateHelper.prefs.edit().putInt("setup_keyboard_complete_count", newCount).apply()
                }
                if (rateShown) {
                    // Marks the rate dialog as shown for PelveZoManager. finish resets this flag
                    // when it closes without a dialog.
                    PelveZoManager.rateDialogShown = true
                }
            }
        }

        override fun onLayoutHidden() {

        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads such as logShow and getTrackSpec see the new extras before
        // the fields and list are rebuilt.
        setIntent(intent)
        readIntentExtras()
        setupList()
    }

    /**
     * Pauses the effect, video and animation players, then stops the controller and clears its
     * handler's pending callbacks so no queued work runs while the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        val preview = binding.keyboardContainer
        preview.controller?.let { controller ->
            controller.effectPlayer?.pause()
            val videoPlayer = controller.videoPlayer
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                controller.videoPlayer!!.pause()
            }
            controller.animationPlayer?.pause()
        }
        preview.controller?.let { controller ->
            controller.running = false
            controller.stop()
            controller.handler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Offline, the system preview is retried on every resume. The DIY item is then synced only for
     * types 3 and 20.
     */
    override fun onPostResume() {
        super.onPostResume()

        val isOnline = NetworkHelper.isOnline(this)
        if (!isOnline) {
            if (!KeyboardPreviewHelper.showKeyboardPreviewIfAvailable(this, binding.etKeyboardTry)) {

                present()
            }
        }

        if (tryoutType != 3 && tryoutType != 20) {
            return
        }
        // Works on a copy so LiveData receives a new list object and its observers are triggered.
        val items = ArrayList<Multiple>()
        viewModel.items.value?.let {
            items.addAll(it)
        }
        val oldSize = items.size
        if (!isOnline) {
            val diyKeyboard = items.firstOrNull { it is TryoutDiyKeyboard }
            // The item is inserted at index 1, right after the title. Example: [title] offline
            // becomes [title, DIY]. An empty list is left alone.
            if (diyKeyboard == null && items.size >= 1) {
                items.add(1, TryoutDiyKeyboard())
                viewModel.items.value = items

                viewModel.diyEvent.value = Event(true)
            }
        } else if (items.isNotEmpty()) {
            // Online, DIY items are removed, and the LiveData is updated only when the size
            // actually changed.
            items.removeAll { it is TryoutDiyKeyboard }
            if (oldSize != items.size) {
                viewModel.items.value = items
            }
        }
    }

    /**
     * Resumes the players that onPause paused and restarts the controller, then preloads the exit
     * ad and one activation popup.
     */
    override fun onResume() {
        super.onResume()
        val preview = binding.keyboardContainer
        preview.controller?.let { controller ->
            controller.effectPlayer?.resume()
            controller.resumeVideo()
            controller.animationPlayer?.resume()
        }
        preview.controller?.start()
        getExitAd().load(this)
        val popupStyle = RemoteConfigHelper.getString("activate_pop_style")
        // The remote value "1" or "2" selects the pop-style activation ad; any other value,
        // including a missing one, loads the default.
        if (popupStyle == "1" || popupStyle == "2") {
            ActivatePopStyleAd.load(this)
        } else {
            ActivateDefaultAd.load(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // The tryout foreground flag is true only between onStart and onStop.
        AppGlobals.updateTryoutForeground(true)
    }

    override fun onStop() {
        super.onStop()
        AppGlobals.updateTryoutForeground(false)
    }

    override fun getPageName(): String {
        return "TryoutKeyboardActivity"
    }
}
