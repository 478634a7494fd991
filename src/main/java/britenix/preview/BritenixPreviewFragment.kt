/*
 * Shows a dialog that previews a resource's content list and leads the user toward unlocking it or
 * trying it on a keyboard. The companion show builds the arguments, setupViews reads them into
 * resKey and resType and builds the adapter and list layout, and observeViewModel wires LiveData
 * to the views and starts loadContent. Row clicks, the unlock sheet and the PreviewHost callbacks
 * go to KaomojiDetailViewModel for unlocking and logging, and unlock progress is passed back to a
 * weakly held PreviewCallback. Ads are preloaded in onCreate and shown on resume and on dismissal,
 * and an ad cover is opened in setupViews and closed in onDismiss.
 */
package britenix.preview

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.plugin.ad.AdContainerView
import com.bralerix.plugin.ad.AdCoverManager
import com.bralerix.plugin.ad.AdCoverManager.AdCoverListener
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.bralerix.ui.weiget.StatusPageView
import databinding.DialogKaomojiPreviewBinding
import unlock.PreviewCallback
import unlock.PreviewHost
import extensions.hide
import extensions.show
import base.BaseBindingFragment
import tracking.SourceLogger
import ads.AdBanner
import ads.PageType
import detail.KaomojiContentItem
import detail.KaomojiDetailViewModel
import decoration.SpacingItemDecoration
import app.unlock.UnlockSheetFragment
import util.dp
import util.screenHeight
import ui.AdManager
import ui.AdRegistry
import ui.ExitAds
import ui.BritenixAdTypes
import ui.PreloadAds
import ui.RewardAds
import extras.BundleUtils
import network.NetworkHelper
import java.lang.ref.WeakReference

class BritenixPreviewFragment : BaseBindingFragment<DialogKaomojiPreviewBinding>(),
    PreviewHost {

    val viewModel by viewModels<KaomojiDetailViewModel>()
    /**
     * Held weakly so this fragment does not keep the callback alive; each use goes through get()
     * and does nothing once it is cleared or was never set.
     */
    var listener: WeakReference<PreviewCallback>? = null

    var resKey: String? = null
    /**
     * Stays 1 until setupViews reads res_type; it then picks the row layout, the ad, the setup
     * source tag and the tryout id.
     */
    var resType = 1
    var adapter: BritenixPreviewAdapter? = null

    companion object {
        /**
         * The dialog is attached to the parent's child fragment manager, and key_source is always
         * the same fixed tag whatever the caller is.
         */
        fun show(parentFragment: Fragment, resKey: String?, resType: Int) {
            val bundle = Bundle()
            bundle.putString("res_key", resKey)
            bundle.putInt("res_type", resType)
            bundle.putString("key_source", "keyboard_page_recommend_textart")
            val fragment = BritenixPreviewFragment()
            fragment.arguments = bundle
            fragment.showDialog(parentFragment.childFragmentManager, "BritenixPreviewFragment")
        }
    }

    override fun observeViewModel() {
        // While loading, the content is made INVISIBLE and not GONE, so it keeps its space under
        // the status view.
        viewModel.isLoading.observe(this) {
            binding.viewDetailStatus.setLoadingVisible(it)
            binding.flContentLayout.visibility = if (it) View.INVISIBLE else View.VISIBLE
        }
        // Each isError change hides the content, whatever the value, while setErrorVisible follows
        // the value.
        viewModel.isError.observe(this) {
            binding.flContentLayout.visibility = View.INVISIBLE
            binding.viewDetailStatus.setErrorVisible(it)
        }
        // A null item hides the content, clears the title and submits a null list, which empties
        // the adapter.
        viewModel.currentItem.observe(this) {
            if (it == null) {
                binding.flContentLayout.visibility = View.INVISIBLE
            } else {
                binding.flContentLayout.visibility = View.VISIBLE
            }
            binding.tvTitle.text = it?.title
            adapter?.submitList(it?.content?.map { itemContent ->
                KaomojiContentItem(itemContent)
            })
        }
        viewModel.progress.observe(this) { progress ->
            listener?.get()?.updateProgress(progress)
            // Each progress value is passed on, and only exactly 100 also calls showSuccess.
            if (progress == 100) {
                listener?.get()?.showSuccess()
            }
        }
        // Only unlock status 2 reaches the callback, as showLoading; other values do nothing here.
        viewModel.unlockStatus.observe(this) { keyboardUnlockStatus ->
            if (keyboardUnlockStatus == 2) {
                listener?.get()?.showLoading()
            }
        }
        // Called after all observers are registered, and it reads resKey and resType, which
        // setupViews fills from the arguments.
        viewModel.loadContent(resKey, resType)
        // Unknown resType values fall back to the Britenix ad.
        when (resType) {
            1 -> BritenixAdTypes.Britenix.show(requireActivity())
            2 -> BritenixAdTypes.TextArt.show(requireActivity())
            3 -> BritenixAdTypes.Quote.show(requireActivity())
            else -> BritenixAdTypes.Britenix.show(requireActivity())
        }

    }

    override fun setupViews() {
        val bundle = arguments
        val source = bundle?.let { BundleUtils.getSource(it) }
        viewModel.trackPage("popup", source)
        val cvContent = binding.cvContent
        val cvLayoutParams = binding.cvContent.layoutParams
        // Sets the card to two thirds of the screen height; for a 2400 px screen that is 2400 * 2
        // / 3 = 1600 px, and integer division drops any remainder.
        cvLayoutParams.height = requireContext().screenHeight() * 2 / 3
        cvContent.layoutParams = cvLayoutParams
        resKey = bundle?.getString("res_key")
        // A missing bundle and a missing key both give 1.
        resType = bundle?.getInt("res_type", 1) ?: 1
        // resType is also the adapter's viewType; with 1 the rows use PreviewItemBinding, which
        // gets no click handler, so this lambda runs only for other types.
        adapter = BritenixPreviewAdapter(resType) {
            // While the keyboard still needs setup, the row opens keyboard setup. Once it is set up,
            // the row goes through the unlock flow below.
            if (NetworkHelper.isConnected(context)) {
                val intent = SetupKeyboardActivity.newIntent(
                    requireContext(), SourceLogger.build(
                        when (resType) {
                            1 -> "britenix"
                            2 -> "textart"
                            3 -> "quote"
                            else -> "0"
                        }, "other"
                    )
                )
                startActivity(intent)
            } else {
                when (viewModel.unlockState()) {
                    // State 1 logs the click, shows the sheet in mode 0, then logs the show.
                    1 -> {
                        viewModel.logClick("unlock_click")
                        showUnlockSheet(0)
                        viewModel.logShow("show")
                    }

                    // State 3 skips the sheet and opens the tryout keyboard directly.
                    3 -> openTryout()
                    else -> {
                        // Any other state shows the sheet in mode 1 and requests the unlock at
                        // once.
                        showUnlockSheet(1)
                        viewModel.requestUnlock()
                    }
                }

            }
        }
        // Type 1 rows are laid out three per row in a grid, and every other type as a single
        // vertical list.
        binding.rvResList.layoutManager = when (adapter?.viewType) {
            1 -> {
                GridLayoutManager(requireContext(), 3)
            }

            else -> {
                LinearLayoutManager(requireContext())
            }
        }
        binding.rvResList.adapter = adapter
        // Converts 4 dp to pixels; only the preview offset also adds the same space below.
        val spacing = dp(requireContext(), 4f)
        val wrapperOffset = Rect(0, spacing, 0, 0)
        val previewOffset = Rect(0, spacing, 0, spacing)
        val itemOffset = Rect(0, spacing, 0, 0)
        binding.rvResList.addItemDecoration(
            SpacingItemDecoration(wrapperOffset, previewOffset, itemOffset)
        )
        binding.ivClose.setOnClickListener { dismissAllowingStateLoss() }
        binding.viewDetailStatus.setRetryListener {
            viewModel.loadContent(resKey, resType)
        }
        // The cover is opened before coverId is read, so the listener reports the id of this
        // opening; onDismiss closes it.
        AdCoverManager.openCover()
        val coverId = AdCoverManager.coverId
        // Tied to the view lifecycle, and each callback reaches the ad container only while
        // realBinding is non-null.
        AdCoverManager.register(viewLifecycleOwner, object : AdCoverListener {
            override fun onShow() {
                realBinding?.adContainer?.show()
            }

            override fun onHide() {
                realBinding?.adContainer?.hide()
            }

            override fun id(): Int {
                return coverId
            }
        })
    }

    fun showUnlockSheet(type: Int) {
        // Does nothing without an activity. The sheet goes in the activity's fragment manager, not
        // this dialog's, gets this fragment as owner and receives the mode under key_mode_params.
        activity?.let {
            val sheet = UnlockSheetFragment()
            sheet.owner = this
            val bundle = bundleOf()
            bundle.putInt("key_mode_params", type)
            sheet.arguments = bundle
            sheet.showDialog(it.supportFragmentManager, "UnlockSheetFragment")
        }
    }

    /**
     * Logs the click and asks the view model to unlock, as a row click does for states other than
     * 1 and 3.
     */
    override fun onUnlockClick() {
        viewModel.logClick("unlock")
        viewModel.requestUnlock()
    }

    override fun openTryout() {
        activity?.let {
            viewModel.logClick("apply")
            // Each resource type maps to its own tryout id, and any other type gets 15.
            val id = when (resType) {
                1 -> 16
                2 -> 17
                3 -> 18
                else -> 15
            }
            val intent = TryoutKeyboardActivity.createTryoutIntent(it, id, "", null)
            val currentItem = viewModel.currentItem.value
            // The group key is null when no item has loaded yet.
            intent.putExtra(
                "extra_britenix_group_key", currentItem?.kbGroupKey
            )
            it.startActivity(intent)
            // After tryout starts, a local broadcast with action_close_download_activity is sent,
            // and the dialog is dismissed allowing state loss.
            LocalBroadcastManager.getInstance(it.applicationContext)
                .sendBroadcast(Intent("action_close_download_activity"))
            dismissAllowingStateLoss()
        }
    }

    /**
     * Preloads the preview, unlock reward and unlock sheet ads; skipped when there is no activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ac = activity ?: return
        PreloadAds.Preview.load(ac)
        RewardAds.Unlock.load(ac)
        AdRegistry.UnlockSheet.load(ac)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The exit ad is shown before the dialog's own dismissal, and the ad cover is closed only
        // after it.
        activity?.also {
            ExitAds.Preview.show(it)
        }
        super.onDismiss(dialog)
        AdCoverManager.closeCover()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the banner is requested each time the dialog comes back to the
        // foreground.
        AdManager.Preview.show(binding.adContainer, requireActivity())
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogKaomojiPreviewBinding {
        val view = inflater.inflate(R.layout.dialog_britenix_preview, container, false)
        // missingId always holds the next view to look up, so the exception names the first
        // missing one; if adContainer exists but cvContent does not, the message names cvContent.
        var missingId = R.id.adContainer
        val adContainer = ViewBindings.findChildViewById<AdContainerView>(view, R.id.adContainer)
        if (adContainer != null) {
            missingId = R.id.cvContent
            val cvContent = ViewBindings.findChildViewById<CardView>(view, R.id.cvContent)
            if (cvContent != null) {
                missingId = R.id.flContentLayout
                val flContentLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.flContentLayout)
                if (flContentLayout != null) {
                    missingId = R.id.ivClose
                    val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivClose)
                    if (ivClose != null) {
                        missingId = R.id.rvResList
                        val rvResList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvResList)
                        if (rvResList != null) {
                            missingId = R.id.tv_title
                            val tvTitle = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_title)
                            if (tvTitle != null) {
                                missingId = R.id.viewDetailStatus
                                val viewDetailStatus =
                                    ViewBindings.findChildViewById<StatusPageView>(view, R.id.viewDetailStatus)
                                if (viewDetailStatus != null) {
                                    return DialogKaomojiPreviewBinding(
                                        view as FrameLayout, adContainer, cvContent, flContentLayout, ivClose,
                                        rvResList, tvTitle, viewDetailStatus
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    /**
     * pageType and adHelper point at the unlock ad objects that onCreate loads.
     */
    override val pageType: PageType
        get() = RewardAds.Unlock

    override fun getTitleText(): String {
        return getString(R.string.keyboards_unlock_title)
    }

    override val adHelper: AdBanner
        get() = AdRegistry.UnlockSheet

    override fun setCallback(callback: PreviewCallback?) {
        // A null callback clears the reference instead of wrapping null.
        listener = callback?.let { WeakReference(it) }
    }

    /**
     * Logs the selected group name as a show event.
     */
    override fun onGroupSelected(groupName: String) {
        viewModel.logShow(groupName)
    }
}
