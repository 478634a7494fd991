/*
 * Shows one keyboard item from a theme pack and drives its unlock, download and apply buttons from
 * state held in two activity-scoped view models. loadKeyboardDetail copies the item from
 * ThemeDetailViewModel into PackKeyboardViewModel, posts a ready view state and asks for a status
 * refresh. The observers in observeViewModels then turn the detail state, download status and
 * progress into visible views. Download progress arrives as local broadcasts, filtered by download
 * URL, that write back into the same view model. Since ThemeDetailViewModel is shared with sibling
 * fragments, each fragment announces when its resource type is ready, and the others fall back to
 * the unlock state while they are locked.
 */
package com.bralerix.ui.themes.group.keyboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import event.EventMessages
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBindings
import config.LocalThemeManager
import binding.FragmentRalveTraKeyboardDetailBinding
import binding.ProgressBarBinding2
import com.bumptech.glide.Glide
import app.AppGlobals
import com.google.android.material.snackbar.Snackbar
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kika.kikaguide.moduleBussiness.Lock
import com.bralerix.data.model.common.ViewState
import com.bralerix.data.model.pack.KeyboardDetail
import com.bralerix.plugin.track.TrackSpec
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.bralerix.ui.weiget.CenterTextLayout
import com.bralerix.ui.weiget.StatusPageView
import com.bralerix.widget.RatioCardView
import app.base.BaseViewBindingFragment
import appcontext.AppContextHolder
import com.bralerix.data.model.pack.ResType
import locktrack.TrackUtils
import org.greenrobot.eventbus.EventBus
import tracking.TrackDefaults
import com.bralerix.ui.themes.group.ThemeDetailViewModel
import tracking.ThemeTrackHelper
import com.bralerix.ui.themes.group.RewardAdLoader
import adloader.BannerAdLoader
import adloader.NativeAdLoader
import bundles.BundleUtils
import clicklistener.ClickUtils.ClickListenerWrapper

class RalveTraKeyboardDetailFragment : BaseViewBindingFragment<FragmentRalveTraKeyboardDetailBinding>() {

    /**
     * Scoped to the activity, so sibling detail fragments read and write the same instance; its
     * resTypeReady data is how they coordinate.
     */
    private val detailViewModel by activityViewModels<ThemeDetailViewModel>()
    private val packViewModel by activityViewModels<PackKeyboardViewModel>()
    /**
     * Created and registered in setupListeners and unregistered in onDestroy; it is nullable so
     * onDestroy does nothing when it was never registered.
     */
    private var receiver: DownloadPackThemeReceiver? = null
    /**
     * Sent through notifyResTypeReady and compared in the resTypeReady observer, so this fragment
     * can tell its own announcement apart from a sibling's.
     */
    private val resType = ResType.KEYBOARD

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentRalveTraKeyboardDetailBinding {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        val view = inflater.inflate(R.layout.fragment_theme_pack_keyboard_detail, null, false)
        // id always holds the view about to be looked up, so a failed lookup lets the exception
        // below name exactly that view; for example, a missing btnDownload leaves id at
        // R.id.btnDownload.
        var id = R.id.btnApply
        val btnApply = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btnApply)
        if (btnApply != null) {
            id = R.id.btnDownload
            val btnDownload = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btnDownload)
            if (btnDownload != null) {
                id = R.id.btnUnlock
                val btnUnlock = ViewBindings.findChildViewById<CenterTextLayout>(view, R.id.btnUnlock)
                if (btnUnlock != null) {
                    id = R.id.cardThemePreview
                    // cardThemePreview must exist, but it is not kept in the binding.
                    if (ViewBindings.findChildViewById<RatioCardView>(view, R.id.cardThemePreview) != null) {
                        id = R.id.flContentLayout
                        val flContentLayout =
                            ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.flContentLayout)
                        if (flContentLayout != null) {
                            id = R.id.imgThemePreview
                            val imgThemePreview =
                                ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.imgThemePreview)
                            if (imgThemePreview != null) {
                                id = R.id.progressBar
                                val progressBarView = ViewBindings.findChildViewById<View>(view, R.id.progressBar)
                                if (progressBarView != null) {
                                    // The progress bar is an included layout with its own binding,
                                    // which is how its text and progress children are reached
                                    // through progressBar.
                                    val progressBar = ProgressBarBinding2.bind(progressBarView)
                                    id = R.id.viewDetailStatus
                                    val viewDetailStatus =
                                        ViewBindings.findChildViewById<StatusPageView>(view, R.id.viewDetailStatus)
                                    if (viewDetailStatus != null) {
                                        return FragmentRalveTraKeyboardDetailBinding(
                                            view as ConstraintLayout,
                                            btnApply,
                                            btnDownload,
                                            btnUnlock,
                                            flContentLayout,
                                            imgThemePreview,
                                            progressBar,
                                            viewDetailStatus
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroy() {
        // Unregisters from the same application-context LocalBroadcastManager that was used to
        // register.
        receiver?.let {
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).unregisterReceiver(it)
        }
        super.onDestroy()
    }

    override fun observeViewModels() {
        // Branches on the numeric state: 1 shows loading and 2 shows content. Any other value,
        // including an unexpected one, shows the error page, whose retry reloads the detail.
        packViewModel.detailState.observe(this) { state ->
            when (state.state) {
                1 -> {
                    binding.viewDetailStatus.setLoadingVisible(true)
                }

                2 -> {
                    val keyboardDetail = state.data
                    binding.flContentLayout.visibility = View.VISIBLE
                    binding.viewDetailStatus.setLoadingVisible(false)

                    // A null payload in state 2 still reveals the content area, just without an
                    // image; an empty previewImg leaves whatever the image view already shows.
                    keyboardDetail?.let {
                        if (it.previewImg.isNotEmpty()) {
                            Glide.with(this)
                                .load(it.previewImg)
                                .placeholder(R.drawable.placeholder_theme_detail_preview)
                                .listener(PreviewLoadListener(this))
                                .into(binding.imgThemePreview)
                        }
                    }
                }

                else -> {
                    binding.viewDetailStatus.setLoadingVisible(false)
                    binding.viewDetailStatus.setErrorVisible(true)
                }
            }
        }
        // Runs after the detail observer is attached, so that observer handles the first ready
        // state.
        loadKeyboardDetail()
        packViewModel.downloadStatus.observe(this) { status ->
            when (status) {
                1 -> {
                    hideActionButtons()
                    binding.btnUnlock.isEnabled = true
                    binding.btnUnlock.visibility = View.VISIBLE
                }
                2 -> {
                    binding.progressBar.root.visibility = View.VISIBLE
                    binding.progressBar.text.text =
                        getString(R.string.loading)
                }
                3 -> {
                    hideActionButtons()
                    binding.btnDownload.visibility = View.VISIBLE
                    // With auto apply on, reaching this state starts the download at once instead
                    // of waiting for a click.
                    if (detailViewModel.isAutoApply()) {
                        detailViewModel.startDownload()
                    }
                }
                4 -> {
                    hideActionButtons()
                    binding.progressBar.text.text =
                        getString(R.string.keyboards_downloading)
                    binding.progressBar.root.visibility = View.VISIBLE
                }
                5 -> {
                    Snackbar.make(binding.root, R.string.download_failed, Snackbar.LENGTH_SHORT)
                        .show()
                }
                6 -> {
                    hideActionButtons()
                    binding.btnApply.visibility = View.VISIBLE
                    if (detailViewModel.isAutoApply()) {
                        packViewModel.applyTheme()
                    }
                }
                else -> {
                    hideActionButtons()
                    binding.btnApply.visibility = View.VISIBLE
                }
            }
            // Reads the backing value rather than the observed one. Once that value is past states
            // 1 and 2, this fragment tells the shared view model its resource type is ready; for
            // example, 3 notifies and 1 does not.
            packViewModel.downloadStatusData.value?.let { current ->
                if (current != 1 && current != 2) {
                    detailViewModel.notifyResTypeReady(resType.value)
                }
            }
        }
        // Progress goes straight into the included bar; a -1 from a broadcast without a progress
        // extra is passed through unchanged.
        packViewModel.downloadProgress.observe(this) { progress ->
            binding.progressBar.progress.progress = progress
        }
        packViewModel.applyEvent.observe(this) { data ->
            if (data.key != null && data.value != null) {
                context?.let { context ->
                    if (!detailViewModel.applyDirectly) {
                        val ralveTraItem = detailViewModel.ralveTraItem
                        // The tracking spec is filled from the shared item when there is one, with
                        // empty strings for a missing title or key; otherwise an empty spec is
                        // sent.
                        val spec = if (ralveTraItem != null) {
                            TrackSpec().apply {
                                putExtra("open_type", TrackDefaults.openType)
                                setType("supertheme")
                                putExtra("subtype", resType.value)
                                setTitle(ralveTraItem.title ?: "")
                                setKey(ralveTraItem.key ?: "")
                                setUnlockList(TrackUtils.unlockListOf(ralveTraItem.lock))
                            }
                        } else {
                            TrackSpec()
                        }
                        // The page name comes from the hosting activity's intent, or an empty
                        // string when there is no activity.
                        spec.setPageName(activity?.intent?.let { BundleUtils.readPageName(it) } ?: "")
                        AppGlobals.startActivity(
                            context,
                            TryoutKeyboardActivity.createWallpaperIntent(
                                context,
                                data.key!!,
                                null,
                                activity?.intent?.let { BundleUtils.readPageName(it) }
                                    ?: "",
                                spec
                            )
                        )
                    } else {
                        detailViewModel.applyResource(resType)
                    }
                    // Tracking uses packViewModel's copy of the item, which loadKeyboardDetail
                    // sets. It is skipped when that item or the activity intent is missing.
                    val viewModel = packViewModel
                    val intent = activity?.intent
                    val item = viewModel.ralveTraItem
                    if (item != null && intent != null) {
                        val spec = ThemeTrackHelper.createSpec(viewModel.trackSource, item)
                        // A null lock is tracked as Lock.VIDEO.
                        val lock = item.lock ?: Lock.VIDEO
                        TrackUtils.putLock(spec, lock)
                        ThemeTrackHelper.putIntentInfo(intent, spec)
                        // Unlocked items get extra fields from fillTrackSpec and are sent as a
                        // separate tracking event.
                        if (viewModel.isUnlocked) {
                            viewModel.fillTrackSpec(spec)
                            ThemeTrackHelper.trackUnlockedApply(intent, spec)
                        } else {
                            ThemeTrackHelper.trackApply(intent, spec)
                        }
                    }
                }
            }
        }
        detailViewModel.resTypeReady.observe(this) {
            // Ignores its own announcement. When a sibling's resource type becomes ready and this
            // pack is still locked, the status is forced back to 1, so only the unlock button
            // shows.
            if (it.value != resType.value) {
                if (packViewModel.isLocked()) {
                    packViewModel.downloadStatusData.value = 1
                }
            }
        }
    }

    override fun setupListeners() {
        arguments?.let {
            BundleUtils.readSource(it)
            it.getString("key_request_theme")
        }
        // One receiver handles both actions and tells them apart by the action string.
        val filter = IntentFilter()
        filter.addAction("com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED")
        filter.addAction("com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED")
        // Reuses the existing receiver if setupListeners runs again.
        if (receiver == null) {
            receiver = DownloadPackThemeReceiver()
        }
        receiver?.let {
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext())
                .registerReceiver(it, filter)
        }
        // Each button's action is wrapped in ClickListenerWrapper and receives this fragment as
        // its host.
        binding.btnUnlock.setOnClickListener(
            ClickListenerWrapper(
                UnlockClickAction(
                    this
                )
            )
        )
        binding.btnDownload.setOnClickListener(
            ClickListenerWrapper(
                DownloadClickAction(
                    this
                )
            )
        )
        binding.btnApply.setOnClickListener(
            ClickListenerWrapper(
                ApplyClickAction(
                    this
                )
            )
        )
        // Retry reruns the same load, which does nothing when the shared view model has no item.
        binding.viewDetailStatus.setRetryListener {
            loadKeyboardDetail()
        }
    }

    /**
     * 加载Keyboard详情
     */
    private fun loadKeyboardDetail() {
        // Without an item nothing is posted and the status view keeps its current state; the same
        // happens when KeyboardDetail.from returns null.
        val ralveTraItem = detailViewModel.ralveTraItem ?: return
        val viewModel = packViewModel
        val keyboardDetail = KeyboardDetail.from(ralveTraItem)
        if (keyboardDetail != null) {
            // Item and detail are stored before refreshStatus, and the download receiver bails out
            // while keyboardDetail is still null.
            viewModel.ralveTraItem = ralveTraItem
            viewModel.keyboardDetail = keyboardDetail
            viewModel.detailStateData.value = ViewState(2, keyboardDetail)
            viewModel.refreshStatus(keyboardDetail)
        }
    }

    /**
     * Hides the whole action row, including the progress overlay, so each status branch can show
     * only its own control.
     */
    private fun hideActionButtons() {
        binding.btnUnlock.visibility = View.GONE
        binding.btnDownload.visibility = View.GONE
        binding.btnApply.visibility = View.GONE
        binding.progressBar.root.visibility = View.GONE
    }

    inner class DownloadPackThemeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Broadcasts can arrive after the fragment is detached; in that case the view model is
            // left untouched.
            if (!this@RalveTraKeyboardDetailFragment.isAdded) {
                return
            }
            val viewModel = this@RalveTraKeyboardDetailFragment.packViewModel
            if (intent == null) {
                return
            }
            val keyboardDetail = viewModel.keyboardDetail ?: return
            val action = intent.action
            // Only broadcasts whose url extra equals this pack's download URL are handled, so
            // other downloads are ignored; TextUtils.equals treats two nulls as equal.
            if (!TextUtils.equals(intent.getStringExtra("url"), viewModel.downloadUrl())) {
                return
            }
            if (action == "com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED") {
                // A broadcast without a progress extra yields -1.
                viewModel.downloadProgressData.value = intent.getIntExtra("progress", -1)
            } else if (action == "com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED") {
                val status = intent.getIntExtra("status", -1)
                val showTip = intent.getBooleanExtra("show_tip", false)
                // Status 1 reloads the local theme list and posts event 46 on the default
                // EventBus. Status 3 with show_tip sets status 5, which makes the observer show
                // the download-failed snackbar.
                if (status == 1) {
                    LocalThemeManager.Holder.instance.reload()
                    EventMessages.post(46, null, EventBus.getDefault())
                } else if (status == 3 && showTip) {
                    viewModel.downloadStatusData.value = 5
                }
                // Every status broadcast, whatever its value, ends in a status refresh from the
                // stored detail.
                viewModel.refreshStatus(keyboardDetail)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Preloading needs the activity, so nothing is preloaded while the fragment is detached.
        activity?.let {
            NativeAdLoader.preload(it)
            BannerAdLoader.preload(it)
            RewardAdLoader.preload(it)
        }
    }
}
