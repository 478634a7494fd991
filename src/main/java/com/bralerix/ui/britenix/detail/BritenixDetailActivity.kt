/*
 * Shows one content group chosen by the "res_key" and "res_type" extras, lists its text items, and
 * lets the user unlock it, download it and open it in the keyboard try-out screen. initViews reads
 * the extras and builds the list, and observeViewModel registers the LiveData observers and starts
 * the load; onNewIntent calls them in that order, so the new key and type are set before loading.
 * The observers switch the status view, title, list and the one visible action button, and pass
 * download progress to the dialog held by the unlock helper. A per-day preference gate decides
 * whether the unlock ad for the type is shown on opening.
 */
package com.bralerix.ui.britenix.detail

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import base.BindingActivity
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.plugin.ad.AdCoverManager
import com.bralerix.ui.britenix.list.BritenixViewItem
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import databinding.ActivityKaomojiDetailBinding
import decoration.SpaceItemDecoration
import dimen.DimenUtils
import britenix.BritenixContentAdapter
import britenix.BritenixContentItem
import britenix.BritenixDetailViewModel
import britenix.BritenixUnlockDialogHelper
import keyboard.KeyboardSetup
import prefs.SharedPrefs
import report.ReportBundles
import source.PageSource
import style.StatusBarStyler
import throttle.click
import track.TrackSpecs
import ui.BannerAds
import ui.ExitAds
import ui.FunctionUnlockAds
import ui.InterstitialAds
import ui.NativeAds
import ui.RewardAds
import viewext.hideView
import viewext.showView
import java.util.Calendar

class BritenixDetailActivity : BindingActivity<ActivityKaomojiDetailBinding>() {

    companion object {
        /**
         * Action value that selects the download path in ActionObserver; any other value, null
         * included, goes to the unlock path.
         */
        private const val DEFAULT_INT = 0
    }

    private val viewModel by viewModels<BritenixDetailViewModel>()
    private val delegate = BritenixUnlockDialogHelper(this)

    private var adapter: BritenixContentAdapter? = null
    private var resKey: String? = null
    /**
     * 1, 2 and 3 pick the britenix, text art and quote variants for ad keys, layout, try-out
     * bundle id and group name; 1 is used when the extra is missing.
     */
    private var resType = 1


    override fun createBinding() = ActivityKaomojiDetailBinding.inflate(layoutInflater)

    override fun observeViewModel() {
        // onNewIntent runs this again; the observers and cover listener of the first run follow
        // the new group too, so they are registered once.
        val registered = viewModel.status.hasObservers()
        if (!registered) {
            viewModel.loading.observe(this, LoadingObserver())
            viewModel.error.observe(this, ErrorObserver())
            viewModel.britenixItem.observe(this, ItemObserver())
            viewModel.action.observe(this, ActionObserver())
            viewModel.status.observe(this, StateObserver())
            viewModel.progress.observe(this, ProgressObserver())
            viewModel.adPermit.observe(this, PermitObserver())
        }
        // Runs on every call, including from onNewIntent, with whatever key and type initViews
        // last read.
        viewModel.loadBritenix(resKey, resType)

        viewModel.let {
            // Preference key that holds the day of year on which the unlock ad for this type was
            // last marked; an unknown type gets an empty key.
            val key = when (resType) {
                1 -> "ad_key_britenix"
                2 -> "ad_key_text_art"
                3 -> "ad_key_quote"
                else -> ""
            }
            // The default of -1 never matches a day of year, which runs from 1 to 366, so a first
            // visit counts as not yet shown today.
            val counter = SharedPrefs.getInt(key, -1)
            val day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
            if (counter != day) {
                val moregameAd = when (resType) {
                    1 -> FunctionUnlockAds.Britenix
                    2 -> FunctionUnlockAds.TextArt
                    3 -> FunctionUnlockAds.Quote
                    else -> FunctionUnlockAds.Britenix
                }
                // Today is stored only when the ad is already loaded, so an unloaded ad leaves the
                // gate open for the next visit that day.
                if (moregameAd.isAdLoaded()) {
                    SharedPrefs.putInt(key, day)
                }
            }

            // Uses the value read before the store above, so the visit that stores today is still
            // permitted. Example: stored 45, today 46 gives true, and a second visit on day 46
            // gives false.
            it.adPermitData.value = counter != day
        }

        // Hides the banner container while an ad cover is on screen and shows it again when the
        // cover is dismissed.
        if (!registered) AdCoverManager.register(this, object : AdCoverManager.AdCoverListener {
            override fun onCoverShow() {
                realBinding?.let { viewBinding ->
                    viewBinding.adContainer?.hideView()
                }
            }

            override fun onCoverDismiss() {
                realBinding?.let { viewBinding ->
                    viewBinding.adContainer?.showView()
                }
            }

        })
    }

    override fun initViews() {
        // Reported from the new intent before the extras are read, which also holds when
        // onNewIntent calls this.
        viewModel.reportShow("fullscreen", PageSource.fromIntent(intent))
        resKey = intent?.getStringExtra("res_key")
        resType = intent?.getIntExtra("res_type", 1) ?: 1
        adapter = BritenixContentAdapter(resType)
        // Type 1 gets a three-column grid and every other type a single-column list.
        binding.rvResList.layoutManager = when {
            adapter == null -> null
            adapter?.resType == 1 -> GridLayoutManager(this, 3)
            else -> LinearLayoutManager(this)
        }
        binding.rvResList.adapter = adapter

        // 4dp gap above every item and below middle items, added once when onNewIntent runs this
        // again.
        val spanTop = DimenUtils.dp2px(this, 4f)
        val edTopDecoration = Rect(0, spanTop, 0, 0)
        val middleDecoration = Rect(0, spanTop, 0, spanTop)
        val bottomDecoration = Rect(0, spanTop, 0, 0)
        if (binding.rvResList.itemDecorationCount == 0) {
            binding.rvResList.addItemDecoration(SpaceItemDecoration(edTopDecoration, middleDecoration, bottomDecoration))
        }
        binding.imgBack.setOnClickListener { finish() }
        // Dialog mode 0 goes with unlocking and mode 1 with downloading, the same pairing
        // ActionObserver uses.
        binding.btnUnlock.click {
            delegate.showDialog(0)
            viewModel.requestUnlock("show")
        }
        binding.btnApply.click {
            tryOutKeyboard()
        }
        binding.btnDownload.click {
            delegate.showDialog(1)
            viewModel.startDownload()
        }
        binding.viewDetailStatus.setRetryListener(RetryAction())
        binding.imgShare.setOnClickListener {
            // Share the group title as plain text
            val title = viewModel.britenixItem.value?.title ?: return@setOnClickListener
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, title)
            }
            startActivity(Intent.createChooser(shareIntent, null))
        }
    }

    fun tryOutKeyboard() {
        // When the keyboard still needs setup, the user goes to the setup screen and the method
        // returns without reporting the click or finishing.
        if (KeyboardSetup.isNeeded(this)) {
            val bundle = ReportBundles.create(getGroupName(), "other")
            val intent = Intent(this, SetupKeyboardActivity::class.java).apply {
                putExtra("extra_bundle", bundle)
            }
            startActivity(intent)
            return
        }
        viewModel.reportClick("apply")
        // Example: resType 2 gives bundle id 17; an unknown type gives 15.
        val bundleId = when (resType) {
            1 -> 16
            2 -> 17
            3 -> 18
            else -> 15
        }
        val intent = TryoutKeyboardActivity.createTryoutIntent(this, bundleId, "", null)
        TrackSpecs.putSpec(intent, viewModel.trackSpec())
        intent.putExtra("extra_britenix_group_key", viewModel.britenixItem.value?.kbGroupKey)
        startActivity(intent)
        // Asks any receiver of this local action to close its download screen, then finishes this
        // one, so Back does not return to the detail page.
        LocalBroadcastManager.getInstance(applicationContext)
            .sendBroadcast(Intent("action_close_download_activity"))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shows the exit ad that onPostCreate loaded.
        ExitAds.Detail.show(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        initViews()
        observeViewModel()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs once per creation; onNewIntent does not load these ads again.
        ExitAds.Detail.load(this)
        NativeAds.Detail.load(this)
        InterstitialAds.Detail.load(this)
        RewardAds.Detail.load(this)
    }

    override fun onResume() {
        super.onResume()
        // The banner is attached on every resume.
        BannerAds.Detail.attach(binding.adContainer, this)
    }

    override fun applyStatusBarStyle() {
        StatusBarStyler.applyStyle(this)
    }

    /**
     * Name used in the report bundles sent to keyboard setup; an unknown type gives "0".
     */
    fun getGroupName(): String {
        return when (resType) {
            1 -> "britenix"
            2 -> "textart"
            3 -> "quote"
            else -> "0"
        }
    }

    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            binding.viewDetailStatus.setLoadingVisible(value)
            // INVISIBLE keeps the content's layout space while the loading view is up.
            binding.flContentLayout.visibility = if (value) View.INVISIBLE else View.VISIBLE
        }
    }

    private inner class ErrorObserver : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            // Hides the content for both true and false; it reappears only through a loading
            // change to false or a non-null item.
            binding.flContentLayout.visibility = View.INVISIBLE
            binding.viewDetailStatus.setErrorVisible(value)
        }
    }

    private inner class ItemObserver : Observer<BritenixViewItem?> {
        override fun onChanged(value: BritenixViewItem?) {
            // A null item hides the content and clears the list, because submitList receives null.
            binding.flContentLayout.visibility = if (value == null) View.INVISIBLE else View.VISIBLE
            binding.tvResTitle.text = value?.title
            adapter?.let {
                it.submitList(value?.content?.map { text -> BritenixContentItem(text) })
            }
        }
    }

    private inner class ActionObserver : Observer<Int?> {
        override fun onChanged(status: Int?) {
            // Keyboard setup comes before any unlock or download, and the action is dropped once
            // setup opens.
            if (KeyboardSetup.isNeeded(this@BritenixDetailActivity)) {
                val intent = SetupKeyboardActivity.newIntent(
                    this@BritenixDetailActivity,
                    ReportBundles.create(getGroupName(), "other")
                )
                startActivity(intent)
                return
            }
            when (status) {
                DEFAULT_INT -> {
                    delegate.showDialog(1)
                    viewModel.startDownload()
                }
                else -> {
                    delegate.showDialog(0)
                    viewModel.requestUnlock("show")
                }
            }
        }
    }

    private inner class StateObserver : Observer<Int?> {
        override fun onChanged(state: Int?) {
            // All four controls are reset first, then at most one is shown: 1 unlock, 2 progress
            // bar, 3 apply, 4 download; null or any other state leaves all hidden.
            binding.btnApply.visibility = View.GONE
            binding.btnUnlock.visibility = View.GONE
            binding.btnDownload.visibility = View.GONE
            binding.progressBar.root.visibility = View.GONE
            when (state) {
                1 -> {
                    binding.btnUnlock.visibility = View.VISIBLE
                }
                3 -> {
                    binding.btnApply.visibility = View.VISIBLE
                }
                2 -> {
                    binding.progressBar.root.visibility = View.VISIBLE
                    // The dialog sits behind a reference that may be empty, in which case the
                    // notice is skipped.
                    delegate.dialogRef?.get()?.onDownloadStart()
                }
                4 -> {
                    binding.btnDownload.visibility = View.VISIBLE
                }
            }
        }
    }

    private inner class ProgressObserver : Observer<Int> {
        override fun onChanged(progress: Int) {
            binding.progressBar.progressDownload.progress = progress
            delegate.dialogRef?.get()?.onDownloadProgress(progress)
            // A value of exactly 100 counts as completion; the dialog gets the progress first,
            // then the completion call.
            if (progress == 100) {
                delegate.dialogRef?.get()?.onDownloadComplete()
            }
        }
    }

    private inner class PermitObserver : Observer<Boolean> {
        override fun onChanged(isPermit: Boolean) {
            if (isPermit) {
                when (resType) {
                    1 -> FunctionUnlockAds.Britenix
                    2 -> FunctionUnlockAds.TextArt
                    3 -> FunctionUnlockAds.Quote
                    else -> FunctionUnlockAds.Britenix
                }.show(this@BritenixDetailActivity)
            }
            // The load runs whether or not the ad was shown above.
            when (resType) {
                1 -> FunctionUnlockAds.Britenix
                2 -> FunctionUnlockAds.TextArt
                3 -> FunctionUnlockAds.Quote
                else -> FunctionUnlockAds.Britenix
            }.load(this@BritenixDetailActivity)
        }
    }

    /**
     * Retry reloads with the same key and type that the failed load used.
     */
    private inner class RetryAction : Function0<Unit> {
        override fun invoke() {
            viewModel.loadBritenix(resKey, resType)
        }
    }
}
