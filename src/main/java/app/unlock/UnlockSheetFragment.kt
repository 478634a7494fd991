/*
 * Shows a dialog sheet that moves the user through unlocking, downloading and applying an item,
 * switching which views are visible as each stage is reached. The nested factory collects options
 * into the shared companion bundle, and newInstance copies that bundle into the new fragment and
 * then empties it. So setMode and setTrackSpec must be called before newInstance. applyArguments
 * sets the initial layout and registers the fragment as the host's PreviewCallback, so the host
 * can then drive showLoading, showDownloadButton, updateProgress and showSuccess. Ad events reach
 * the sheet through the inner listener, and onDestroyView unregisters both the callback and the
 * listener.
 */
package app.unlock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBindings
import ads.AdStateListener
import base.BasePageFragment
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.plugin.track.TrackSpec
import com.bralerix.ui.weiget.CenterTextLayout
import databinding.ProgressBarBinding
import databinding.UnlockSheetBinding
import extensions.hide
import extensions.show
import preview.PreviewCallback
import preview.PreviewHost
import tracking.assign

class UnlockSheetFragment :
    BasePageFragment<UnlockSheetBinding>(), PreviewCallback {

    /**
     * Only newInstance sets this and it is not stored in the arguments, so it stays null
     * otherwise, and every owner?. call then does nothing.
     */
    var owner: PreviewHost? = null
    /**
     * When true, the next onPurchaseComplete shows the ad once and clears the flag; onError clears
     * it as well.
     */
    var awaitingApply: Boolean = false
    /**
     * A single instance is kept so the same object added in bindActions can be removed in
     * onDestroyView.
     */
    val downloadListener = UnlockSheetCallback()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): UnlockSheetBinding {
        val view = inflater.inflate(R.layout.fragment_unlock_sheet, container, false)
        // id of the first required child view that could not be found
        var missingId = R.id.btnApply
        // Each lookup returns from run at the first null, leaving missingId on that view; if
        // btnDownload is absent, missingId is R.id.btnDownload and the exception names it.
        run {
            val btnApply = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btnApply) ?: return@run
            missingId = R.id.btnDownload
            val btnDownload = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btnDownload) ?: return@run
            missingId = R.id.btnUnlockAd
            val btnUnlockAd = ViewBindings.findChildViewById<CenterTextLayout>(view, R.id.btnUnlockAd) ?: return@run
            missingId = R.id.cardUnlockAd
            val cardUnlockAd = ViewBindings.findChildViewById<CardView>(view, R.id.cardUnlockAd) ?: return@run
            missingId = R.id.llUnlockContent
            val llUnlockContent = ViewBindings.findChildViewById<LinearLayout>(view, R.id.llUnlockContent) ?: return@run
            missingId = R.id.progressBarDownload
            val progressBarDownload = ViewBindings.findChildViewById<View>(view, R.id.progressBarDownload) ?: return@run
            // The two progress views are included layouts, so each is wrapped in its own
            // ProgressBarBinding to reach the inner progressBar.
            val progressBarDownloadBinding = ProgressBarBinding.bind(progressBarDownload)
            missingId = R.id.progressLoading
            val progressLoading = ViewBindings.findChildViewById<View>(view, R.id.progressLoading) ?: return@run
            val progressLoadingBinding = ProgressBarBinding.bind(progressLoading)
            missingId = R.id.tvUnlockTitle
            val tvUnlockTitle = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvUnlockTitle) ?: return@run
            return UnlockSheetBinding(
                view as LinearLayoutCompat,
                btnApply,
                btnDownload,
                btnUnlockAd,
                cardUnlockAd,
                llUnlockContent,
                progressBarDownloadBinding,
                progressLoadingBinding,
                tvUnlockTitle
            )
        }
        // Reached only when a lookup failed, because success returns from inflateBinding inside
        // run.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun bindActions() {
        // Paired with removeListener in onDestroyView so the listener is not left registered after
        // the view is gone.
        owner?.pageHelper()?.addListener(downloadListener)
        owner?.let {
            it.adBanner()?.show(binding.cardUnlockAd, requireActivity())
        }

        binding.btnUnlockAd.setOnClickListener {
            owner?.pageHelper()?.showAd(requireActivity())
        }
        binding.btnApply.setOnClickListener {
            owner?.pageType()?.open(requireActivity())
        }
    }

    override fun applyArguments() {
        val args = arguments
        // With null arguments the subject is null, and with a missing key it is MODE_NORMAL; both
        // fall to else. Only mode 1 shows the downloading title and the progress bar.
        when (args?.getInt(KEY_MODE_PARAMS, MODE_NORMAL)) {
            MODE_APPLYING -> {
                binding.tvUnlockTitle.text = getString(R.string.keyboards_downloading)
                binding.llUnlockContent.hide()
                binding.progressBarDownload.root.visibility = View.VISIBLE
            }
            else -> {
                binding.llUnlockContent.visibility = View.VISIBLE
                binding.progressBarDownload.root.hide()
            }
        }
        // The apply button is hidden in both modes, and only showSuccess shows it again; the title
        // override is kept for that moment.
        binding.btnApply.hide()
        val applyTitle = args?.getString(PARAM_APPLY_BTN_TITLE)
        if (!applyTitle.isNullOrEmpty()) {
            binding.btnApply.text = applyTitle
        }
        // After this the host can call the PreviewCallback methods below; onDestroyView sets it
        // back to null.
        owner?.setCallback(this)
        args?.let {
            val trackSpec = it.getParcelable<TrackSpec>(PARAM_TRACK_SPEC)
            val spec = TrackSpec()
            spec.assign(trackSpec)
            spec.type
        }
    }

    /**
     * Called from onReady: it hides every action and progress view, shows the owner's label as the
     * title, and asks the owner to load.
     */
    fun showError() {
        binding.run {
            btnDownload.hide()
            llUnlockContent.hide()
            progressBarDownload.root.hide()
            btnApply.hide()
            tvUnlockTitle.text = owner?.label()
        }
        owner?.load()
    }

    override fun showLoading() {
        binding.run {
            btnDownload.hide()
            btnApply.hide()
            llUnlockContent.hide()
            progressBarDownload.root.show()
        }
    }

    override fun showDownloadButton() {
        binding.run {
            llUnlockContent.hide()
            progressBarDownload.root.hide()
            btnApply.hide()
            btnDownload.show()
            // An empty or absent title keeps the button's layout text; the click listener is reset
            // on each call, replacing the previous one.
            val downloadTitle = arguments?.getString(PARAM_DOWNLOAD_BTN_TITLE)
            if (!downloadTitle.isNullOrEmpty()) {
                btnDownload.text = downloadTitle
            }
            btnDownload.setOnClickListener {
                owner?.download()
            }
        }
    }

    override fun updateProgress(progress: Int) {
        binding.run {
            // Makes the bar visible even if an update arrives without a prior showLoading call.
            if (progressBarDownload.root.visibility != View.VISIBLE) {
                progressBarDownload.root.show()
            }
            progressBarDownload.progressBar.progress = progress
        }
    }

    override fun showSuccess() {
        binding.run {
            btnDownload.hide()
            tvUnlockTitle.text = getString(R.string.download_success_tip)
            // A non-empty apply title replaces the default success tip set just above.
            val applyTitle = arguments?.getString(PARAM_APPLY_TITLE)
            if (!applyTitle.isNullOrEmpty()) {
                tvUnlockTitle.text = applyTitle
            }
            progressBarDownload.root.hide()
            llUnlockContent.hide()
            btnApply.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so the frameless style takes effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.KeyboardUnlockDialog)
    }

    override fun onDestroyView() {
        // Unregisters before the base class destroys the view, so the host stops calling into a
        // binding that is going away.
        owner?.setCallback(null)
        owner?.pageHelper()?.removeListener(downloadListener)
        super.onDestroyView()
    }

    class UnlockSheetFactory {

        fun newInstance(resourceOwner: PreviewHost): UnlockSheetFragment {
            val args = Bundle()
            // Copying and then clearing makes each builder call apply to one instance only; after
            // factory.setMode(1), the first newInstance gets mode 1 and the next one falls back to
            // normal.
            args.putAll(pendingArgs)
            pendingArgs.clear()
            val unlockFragment = UnlockSheetFragment()
            unlockFragment.owner = resourceOwner
            unlockFragment.arguments = args
            return unlockFragment
        }

        fun setMode(mode: Int): UnlockSheetFactory {
            pendingArgs.putInt(KEY_MODE_PARAMS, mode)
            return this
        }

        fun setTrackSpec(spec: TrackSpec?): UnlockSheetFactory {
            pendingArgs.putParcelable(PARAM_TRACK_SPEC, spec)
            return this
        }

        fun show(fragment: UnlockSheetFragment, manager: FragmentManager) {
            fragment.showDialog(manager, "UnlockSheetFragment")
        }
    }

    /**
     * Inner, so it can read awaitingApply and call showError; requireActivity throws if the
     * fragment is not attached, so the listener must stay registered only while the view exists.
     */
    inner class UnlockSheetCallback : AdStateListener {

        override fun onReady(oid: String) {
            super.onReady(oid)
            showError()
        }

        override fun onError(oid: String, errorMsg: String) {
            awaitingApply = false
        }

        override fun onPurchaseComplete(oid: String) {
            if (awaitingApply) {
                awaitingApply = false
                owner?.pageHelper()?.showAd(requireActivity())
            }
        }

    }

    companion object {
        /**
         * One shared factory, so all callers write into the same pendingArgs bundle.
         */
        @JvmField
        val factory: UnlockSheetFactory = UnlockSheetFactory()

        // arguments collected by the factory for the next created fragment
        @JvmField
        val pendingArgs: Bundle = bundleOf()

        /**
         * Argument keys and mode values read by applyArguments, showDownloadButton and
         * showSuccess.
         */
        private const val KEY_MODE_PARAMS = "key_mode_params"
        private const val MODE_NORMAL = 0
        private const val MODE_APPLYING = 1
        private const val PARAM_APPLY_BTN_TITLE = "extra_apply_btn_title"
        private const val PARAM_DOWNLOAD_BTN_TITLE = "extra_download_btn_title"
        private const val PARAM_APPLY_TITLE = "extra_apply_title"
        private const val PARAM_TRACK_SPEC = "track_spec"
    }
}
