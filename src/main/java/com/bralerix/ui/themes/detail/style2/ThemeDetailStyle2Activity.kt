/*
 * Shows one keyboard theme's detail page: it reads the theme from the launching intent, loads its
 * data and a two-column feed of related themes into which one native ad may be placed, then drives
 * unlock, download and apply. Unlocking requests a rewarded ad through UnlockAdManager. The ad's
 * listener and an optional 8-second timer both end in handleUnlockResult, which starts the
 * download on success. PackThemeDownloadService reports progress and status back through local
 * broadcasts, which downloadReceiver feeds into the view model, and the LiveData observers redraw
 * the header from that state. Ad listeners and the receiver are registered in observeData and
 * removed in onDestroy.
 */
package com.bralerix.ui.themes.detail.style2

import adbase.ThemeDownloadListener
import adcallback.AdListener
import admodel.LoadedAd
import adpool.SecondaryAdManager
import ads.InterstitialAdManager
import ads.NativeAdManager
import ads.UnlockAdManager
import analytics.AnalyticsTracker
import analytics.TrackUtils
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import appcontext.ContextHolder
import base.BindingActivity
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kika.kikaguide.moduleBussiness.theme.model.Designer
import com.kika.kikaguide.moduleBussiness.theme.model.Theme
import com.bralerix.data.model.Item
import com.bralerix.data.model.NativeAdItem
import com.bralerix.data.model.ThemePageItem
import com.bralerix.plugin.manager.App
import com.bralerix.service.PackThemeDownloadService
import com.bralerix.ui.themes.detail.ThemeDownloadDialog
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import config.UnlockConfig
import databinding.ThemeStyle2ActivityBinding
import display.DisplayUtils
import display.StatusBarHelper
import event.EventMessage
import ext.ObserverAdapter
import ext.setOnSingleClickListener
import helper.DiyHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import record.ThemeRecordManager
import themedetail.ParamsRunnable
import themedetail.ThemeDetailAdapter
import themedetail.ThemeDetailViewModel
import unlock.DownloadState
import unlock.UnlockViewModel
import viewext.gone
import viewext.visible

class ThemeDetailStyle2Activity : BindingActivity<ThemeStyle2ActivityBinding>() {

    /**
     * Holds the theme identity, feed, download state and the isUnlocking/isUnlocked flags that
     * this activity's callbacks read and change.
     */
    val detailViewModel: ThemeDetailViewModel by viewModels()
    val unlockViewModel: UnlockViewModel by viewModels()
    /**
     * Stays null until the first downloadStarted event, then is kept so later events can tell
     * whether the dialog is still showing.
     */
    var dialog: ThemeDownloadDialog? = null
    val itemAdapter = ThemeDetailAdapter()
    /**
     * Holds the unlock-ad timeout coroutine started in the unlockEvent observer, and is cancelled
     * when the ad loads first.
     */
    var downloadJob: Job? = null

    /**
     * Unlock ad callbacks: whether the ad closes or fails to load, the unlock outcome is handed to
     * handleUnlockResult using the listener's isRewarded flag.
     */
    val unlockListener = object : ThemeDownloadListener() {
        override fun onAdClosed(oid: String) {
            super.onAdClosed(oid)
            handleUnlockResult(isRewarded)
        }

        override fun onAdLoaded(oid: String) {
            // Shows a late-loading ad only while an unlock is still pending, so after the timeout
            // has called handleUnlockResult(false), which clears isUnlocking, the ad is not shown.
            if (!isFinishing && detailViewModel.isUnlocking) {
                downloadJob?.cancel()
                UnlockAdManager.showAd(this@ThemeDetailStyle2Activity)
                binding.loadingBar.gone()
            }
        }

        override fun onAdLoadFailed(oid: String) {
            super.onAdLoadFailed(oid)
            handleUnlockResult(isRewarded)
        }
    }

    val adListener = object : AdListener {
        override fun onAdClosed(oid: String) {}

        override fun onAdLoadFailed(oid: String) {}
        override fun onAdClicked(oid: String) {}
        override fun onAdShown(oid: String) {}
        override fun onAdReceived(ad: LoadedAd?) {}

        // Adds a loaded native ad into the current feed, at most once.
        override fun onAdLoaded(oid: String) {
            detailViewModel.apply {
                val items = mutableFeedList.value ?: return
                // Only one native ad is inserted into the feed
                if (items.any { it is NativeAdItem }) {
                    return
                }
                val adItem = NativeAdManager.getLoadedAd() ?: return
                // Builds a new list instead of changing the current one, so the feed LiveData is
                // given a new instance and its observer rebuilds the adapter.
                ArrayList<Item>().run {
                    addAll(items)
                    insertNativeAd(this, adItem)
                    mutableFeedList.value = this
                }
            }
        }
    }

    val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }

    override fun inflateBinding() = ThemeStyle2ActivityBinding.inflate(layoutInflater, null, false)

    override fun initViews() {
        val onItemClick: (ThemePageItem) -> Unit = {
            val item = it.pageItem.toItem()
            val intent = Intent(this, ThemeDetailStyle2Activity::class.java)
            intent.putExtra("key_source", "theme_detail_feed")
            intent.putExtra("key_item", item)
            startActivity(intent)
        }
        itemAdapter.onItemClick = onItemClick
        val layoutManager = GridLayoutManager(this, 2)
        // Native ad rows take both grid columns, and theme cards take one.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (itemAdapter.getItemViewType(position) == R.layout.native_ad_item) {
                    2
                } else 1
            }
        }
        binding.run {
            recyclerList.layoutManager = layoutManager
            recyclerList.adapter = itemAdapter
            pbDownloadPercent.progress = 0
            tvDownloadPercent.text = "0%"
            tvDownloadPercent.gone()
        }

        /* Adjust header layout to the screen aspect ratio */
        val screenWidth = DisplayUtils.getScreenWidth(this)
        val screenHeight = DisplayUtils.getScreenHeight(this)
        val ratio = screenHeight.toFloat() / screenWidth
        val aspectRatio: Float
        val heightRatio: Float
        when {
            ratio >= 1.9 -> {
                aspectRatio = 0.07f
                heightRatio = 0.12f
            }
            ratio >= 1.8 -> {
                aspectRatio = 0.05f
                heightRatio = 0.11f
            }
            else -> {
                aspectRatio = 0.015f
                heightRatio = 0.045f
            }
        }
        val horizontalPadding =
            resources.getDimensionPixelSize(R.dimen.theme_detail_header_padding_horizontal)
        // Posted to the root view, so the header sizing runs later on the main thread instead of
        // during initViews.
        binding.root.post(
            ParamsRunnable(heightRatio,
                screenHeight,
                aspectRatio,
                this,
                horizontalPadding,
                screenWidth,
                ratio)
        )
    }

    /**
     * Starts the background download of the current theme and reports a download analytics event.
     * The service's progress comes back through downloadReceiver.
     */
    fun startDownload() {
        detailViewModel.run {
            // Without a non-blank URL and package name, nothing is started and no event is
            // reported.
            if (downloadUrl.isNullOrBlank() || themePackageName.isBlank()) {
                return
            }
            downloadRequested.value = true
            // The package is recorded before the service starts, whether or not the download later
            // succeeds.
            ThemeRecordManager.getInstance().addRecord(themePackageName)
            PackThemeDownloadService.start(
                ContextHolder.getInstance().getContext(),
                theme.value?.name ?: "",
                downloadUrl!!,
                themePackageName
            )
            val event = TrackUtils.createExtra(App.getContext())
            val value = theme.value
            event.put("name", value?.name ?: "")
            event.put("key", value?.pkg_name ?: "")
            event.put("source", source)
            AnalyticsTracker.report("rs_detail_page", "download", event)
        }
    }

    /**
     * Turns download service broadcasts into view model updates for this page's theme only.
     */
    val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isActivityDestroyed) {
                return
            }
            val viewModel: ThemeDetailViewModel = detailViewModel
            if (intent == null) {
                return
            }
            val action = intent.action
            // Broadcasts whose url extra differs from this page's download URL belong to another
            // download and are ignored.
            if (!TextUtils.equals(intent.getStringExtra("url"), viewModel.downloadUrl)) {
                return
            }
            when (action) {
                "com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED" -> {
                    // A missing extra yields -1, which is still posted. The progress observer
                    // skips values outside 0..100.
                    val progress = intent.getIntExtra("progress", -1)
                    viewModel.mutableDownloadProgress.value = progress
                }
                "com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED" -> {
                    val status = intent.getIntExtra("status", -1)
                    val showTip = intent.getBooleanExtra("show_tip", false)
                    when (status) {
                        // Status 1 is handled as success: the downloaded hook runs, an event is
                        // posted on the default EventBus, and the view model is told the download
                        // finished.
                        1 -> {
                            DiyHelper.Holder.INSTANCE.onThemeDownloaded()
                            EventBus.getDefault().post(EventMessage(46, null))
                            viewModel.onDownloadFinished(true)
                        }
                        3 -> {
                            // Status 3 is reported as a failure only when show_tip is set.
                            // Otherwise only the status refresh below runs.
                            if (showTip) {
                                viewModel.mutableDownloadFailed.value = true
                                viewModel.onDownloadFinished(false)
                            }
                        }
                    }
                    // Runs for every status value, including ones with no branch above, so
                    // downloadStatus is re-read after each status broadcast.
                    viewModel.refreshDownloadStatus()

                }
            }
        }
    }

    /**
     * Fills the view model from the intent extras and then loads the data. A Theme extra wins over
     * an Item extra, and both win over the plain key and package_name extras. Missing values
     * become empty strings.
     */
    public override fun parseIntent() {
        intent?.let {
            it.getIntExtra("theme_details_type", 0)
            detailViewModel.run {
                val item = it.getParcelableExtra<com.bralerix.model.app.Item>("key_item")
                val theme = it.getSerializableExtra("key_theme") as Theme?
                source = it.getStringExtra("key_source") ?: ""

                when {
                    theme != null -> {
                        themeKey = theme.key ?: ""
                        themePackageName = theme.pkg_name ?: ""
                    }
                    item != null -> {
                        themeKey = item.key ?: ""
                        themePackageName = item.pkgName ?: ""
                    }
                    else -> {
                        themeKey = it.getStringExtra("key") ?: ""
                        themePackageName = it.getStringExtra("package_name") ?: ""
                    }
                }
                isForVip = it.getBooleanExtra("key_for_vip", false)
                val designer = it.getParcelableExtra<Designer>("key_designer")
                val event = TrackUtils.createExtra(App.getContext())
                // With an Item, both its name and package are reported. Otherwise only the package
                // name resolved above is reported under key.
                item?.apply {
                    event.put("name", name)
                    event.put("key", pkgName)
                } ?: event.put("key", themePackageName)
                event.put("source", source)
                AnalyticsTracker.report("rs_detail_page", "show", event)
                loadData()
            }
        }
    }

    /**
     * Ends an unlock attempt. It is called from ad close, ad load failure and the timeout.
     */
    fun handleUnlockResult(isSuccess: Boolean) {
        if (isFinishing) {
            return
        }
        // Cleared before anything else so that a later onAdLoaded for this attempt does not show
        // the ad.
        detailViewModel.isUnlocking = false
        if (isSuccess) {
            detailViewModel.isUnlocked = true
            // On success, the header shows the unlocked text and download button, and the download
            // starts at once without another tap.
            updateDownloadState(true)
            startDownload()
        } else {
            binding.apply {
                loadingBar.gone()
                btnUnlock.visible()
            }
            unlockViewModel.updateUnlockState(0)
        }
    }

    /**
     * Wires up listeners, the broadcast receiver, click handlers and all LiveData observers. The
     * listeners and receiver added here must be removed in onDestroy.
     */
    override fun observeData() {
        UnlockAdManager.addListener(unlockListener)
        NativeAdManager.addListener(adListener)
        val filter = IntentFilter()
        filter.addAction("com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED")
        filter.addAction("com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED")
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(downloadReceiver,
            filter)

        binding.run {
            ivClose.setOnClickListener { finish() }
            statusView.setRetryListener { detailViewModel.loadData() }
            // The same button applies the theme once downloadStatus is SUCCESS or APPLIED, and
            // starts a download in every other state.
            tvAction.setOnSingleClickListener { if (detailViewModel.downloadStatus.value in listOf(DownloadState.SUCCESS, DownloadState.APPLIED)) applyTheme("button") else startDownload() }
            btnUnlock.setOnSingleClickListener { unlockViewModel.requestUnlock() }
        }

        detailViewModel.loading.observe(this) {
            binding.statusView.setLoadingVisible(it)
        }
        detailViewModel.theme.observe(this) { t ->
            Glide.with(this).load(t.preview).placeholder(R.drawable.promotion_theme_placeholder)
                .into(binding.ivPreview)
            binding.tvName.text = t.name
        }
        // Replaces the whole adapter list on every emission, including the copy made when a native
        // ad is inserted.
        detailViewModel.feedList.observe(this) {
            itemAdapter.items.clear()
            itemAdapter.items.addAll(it)
            itemAdapter.notifyDataSetChanged()
        }

        detailViewModel.dataError.observe(this) { isError ->
            if (isError) {
                Toast.makeText(this, R.string.connection_error_network, Toast.LENGTH_SHORT).show()
            }
            binding.statusView.setErrorVisible(isError)
        }

        detailViewModel.downloadStatus.observe(this) { state ->
            when (state) {
                // Pending or running states show the download button with the plain description
                // text.
                DownloadState.PENDING, DownloadState.RUNNING -> {
                    updateDownloadState(false)
                }
                DownloadState.SUCCESS, DownloadState.APPLIED -> {
                    binding.tvThemeStatus.text = getString(R.string.download_theme_success_text)
                    binding.flUnlock.gone()
                    binding.flDownload.gone()
                    binding.tvAction.text = getString(R.string.action_apply_title)
                    binding.tvAction.visible()
                }
                DownloadState.DOWNLOADING -> {
                    binding.flDownload.visible()
                    binding.pbDownloadPercent.visible()
                    binding.tvDownloadPercent.visible()
                    binding.tvAction.gone()
                }
                // A failed state sends the user back to the unlock section with the button visible
                // and the spinner hidden.
                DownloadState.FAILED -> {
                    binding.tvThemeStatus.text = getString(R.string.unlock_keyboard_theme_hint_text)
                    binding.flUnlock.visible()
                    binding.loadingBar.gone()
                    binding.btnUnlock.visible()
                    binding.tvAction.gone()
                    binding.flDownload.gone()
                }
                else -> {
                }
            }
        }

        // A value of 100 first updates the bar and the unlock view model, then signals completion,
        // because 100 is inside 0..100.
        detailViewModel.downloadProgress.observe(this) {
            val progress = it
            if (progress in 0..100) {
                binding.pbDownloadPercent.progress = progress
                binding.tvDownloadPercent.text = "$progress%"
                unlockViewModel.updateProgress(progress)
            }
            if (progress == 100) {
                unlockViewModel.onDownloadComplete()
            }
        }

        detailViewModel.downloadFailed.observe(this) {
            if (it) {
                showErrorToast(R.string.download_failed)
                unlockViewModel.downloadFailed.value = true
            }
        }

        // The dialog is created only when none is showing. If one is already open, it is told
        // about the change through unlockViewModel instead.
        detailViewModel.downloadStarted.observe(this) {
            binding.tvAction.gone()
            binding.flUnlock.gone()
            binding.flDownload.visible()

            if (dialog?.isShowing() == true) {
                unlockViewModel.updateUnlockState(1)
            } else {
                dialog = ThemeDownloadDialog.newInstance()
                dialog?.showDialog(supportFragmentManager, "DownloadDialog")
            }
        }
        detailViewModel.loadAdEvent.observe(this) { NativeAdManager.loadAd(this) }
        // A preloaded unlock ad is shown at once. Otherwise a request is made, the spinner
        // replaces the unlock button, and an optional timeout is started.
        unlockViewModel.unlockEvent.observe(this, ObserverAdapter<Unit> {
            val ad = UnlockAdManager
            if (ad.isAdLoaded()) {
                ad.showAd(this)
            } else {
                detailViewModel.isUnlocking = true
                unlockViewModel.setUnlocking(true)
                binding.run {
                    loadingBar.visibility = View.VISIBLE
                    btnUnlock.gone()
                }
                ad.requestAd(this, null)
                // No second timer is started while one is still active, so repeated taps share one
                // 8-second deadline.
                if (UnlockConfig.isUnlockTimerEnabled() &&
                    (downloadJob?.isActive != true)) {
                    this@ThemeDetailStyle2Activity.downloadJob = lifecycleScope.launch {
                        // Stops waiting for the unlock ad if it does not load in time
                        delay(8000L)
                        handleUnlockResult(false)
                    }
                }
            }
        })
        unlockViewModel.applyEvent.observe(this, ObserverAdapter<Boolean> {
            applyTheme("popup")
        })

        // Requests a native ad once more with the application context. loadAdEvent and onResume
        // make the same request.
        lifecycleScope.launch { NativeAdManager.loadAd(App.getContext()) }
    }

    /**
     * Shows the download button with success or plain description text, and hides the unlock and
     * progress sections.
     */
    fun updateDownloadState(isSuccess: Boolean) {
        binding.tvThemeStatus.text = if (isSuccess) {
            getString(R.string.unlock_keyboard_successfully)
        } else {
            getString(R.string.download_theme_description)
        }
        binding.flDownload.gone()
        binding.flUnlock.gone()
        binding.tvAction.text = getString(R.string.download)
        binding.tvAction.visible()
    }

    /**
     * Opens the tryout screen for this package, reports which control triggered it (button or
     * popup), and closes this page.
     */
    fun applyTheme(status: String) {
        val packageName = detailViewModel.themePackageName
        val source = detailViewModel.source
        val intent = Intent(this, TryoutKeyboardActivity::class.java)
        intent.putExtra("key_tryout_type", 3)
        intent.putExtra("key_package_name", packageName)
        intent.putExtra("key_source", source)
        startActivity(intent)
        detailViewModel.run {
            val event = TrackUtils.createExtra(applicationContext)
            val value = theme.value
            event.put("name", value?.name ?: "")
            event.put("key", value?.pkg_name ?: "")
            event.put("source", source)
            event.put("operate", status)
            AnalyticsTracker.report("rs_detail_page", "apply", event)
        }
        finish()
    }

    /**
     * Every way out that goes through finish, including close, apply and an OK result, first asks
     * the interstitial manager to show an ad.
     */
    override fun finish() {
        InterstitialAdManager.showAd(this)
        super.finish()
    }

    /**
     * Asks all four ad managers to load each time the page resumes.
     */
    override fun onResume() {
        super.onResume()
        InterstitialAdManager.loadAd(this)
        UnlockAdManager.loadAd(this)
        NativeAdManager.loadAd(this)
        SecondaryAdManager.loadAd(this)
    }

    /**
     * Mirrors the registrations made in observeData. Leaving them in place would keep delivering
     * callbacks to a destroyed activity.
     */
    override fun onDestroy() {
        UnlockAdManager.removeListener(unlockListener)
        NativeAdManager.removeListener(adListener)
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(downloadReceiver)
        super.onDestroy()
    }

    /**
     * setIntent comes first so that parseIntent reads the new extras. The header is then expanded
     * and the feed is scrolled back to the top for the new theme.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        parseIntent()
        binding.run {
            appBarLayout.setExpanded(true, true)
            recyclerList.smoothScrollToPosition(0)
        }
    }

    override fun getTitleText() = "ThemeDetailStyle2Activity"

    override fun setupWindow() {
        StatusBarHelper.setupStatusBar(this)
    }
}
