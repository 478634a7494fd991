/*
 * A dialog that offers more apps, built from a layout with an app list, a loading bar and a
 * call-to-action row. Creating the fragment logs a "show" event under "redeem_pop". Key events on
 * the dialog go to a RedeemKeyListener. setupContent caps the root width once it has been laid out
 * and calls RedeemAd.load with the activity. onViewCreated starts a coroutine that hides the
 * loading bar. Both the moreApps text and the close icon only dismiss the dialog.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import ads.RedeemAd
import analytics.Analytics
import databinding.RedeemDialogBinding
import com.ikeyboard.theme.galaxy.rainbow.R
import base.BaseBindingFragment
import kotlinx.coroutines.launch
import tracking.TrackUtils
import kotlin.math.min

class RedeemDialogFragment: BaseBindingFragment<ViewBinding>() {

    override fun bindListeners() {
        (binding!! as RedeemDialogBinding).moreAppsTV.setOnClickListener {
            handleOnclickOkBtn()
        }
        (binding!! as RedeemDialogBinding).closeIV.setOnClickListener {
            dismiss()
        }
    }

    override fun setupContent() {
        val root = (binding!! as RedeemDialogBinding).root
        // post defers the check until the root has been laid out, since before that its width is
        // 0. Example: a 1080 px root with a 900 px dimen becomes 900 px wide, and a 700 px root
        // keeps 700. A width of 0 leaves the params unchanged.
        root.post{
            if(root.width > 0){
                val layoutParams = root.layoutParams
                layoutParams.width = min( root.width, root.resources.getDimensionPixelOffset(R.dimen.dialog_redeem_width))
                root.layoutParams = layoutParams
            }
        }
        RedeemAd.load(requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logEvent(
            context,
            "redeem_pop",
            "show",
            TrackUtils.commonParams(requireContext())
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnKeyListener(RedeemKeyListener(this@RedeemDialogFragment))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A coroutine on lifecycleScope is cancelled when the fragment's lifecycle is destroyed.
        lifecycleScope.launch { loadRedeemApps() }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        val view = inflater.inflate(R.layout.redeem_dialog_fragment, container, false)
        // missingId moves ahead before each lookup. The exception therefore names the first view,
        // in this order, that the layout lacks: appsRV, closeIV, contentLayout, ctaLayout,
        // listLayout, loadingPB, moreAppsTV, titleTV.
        var missingId = R.id.appsRV
        val appsRV = ViewBindings.findChildViewById<RecyclerView>(view, R.id.appsRV)
        if (appsRV != null) {
            missingId = R.id.closeIV
            val closeIV = ViewBindings.findChildViewById<ImageView>(view, R.id.closeIV)
            if (closeIV != null) {
                missingId = R.id.contentLayout
                val contentLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.contentLayout)
                if (contentLayout != null) {
                    missingId = R.id.ctaLayout
                    val ctaLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.ctaLayout)
                    if (ctaLayout != null) {
                        missingId = R.id.listLayout
                        val listLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.listLayout)
                        if (listLayout != null) {
                            missingId = R.id.loadingPB
                            val loadingPB = ViewBindings.findChildViewById<ProgressBar>(view, R.id.loadingPB)
                            if (loadingPB != null) {
                                missingId = R.id.moreAppsTV
                                val moreAppsTV = ViewBindings.findChildViewById<TextView>(view, R.id.moreAppsTV)
                                if (moreAppsTV != null) {
                                    missingId = R.id.titleTV
                                    val titleTV = ViewBindings.findChildViewById<TextView>(view, R.id.titleTV)
                                    if (titleTV != null) {
                                        return RedeemDialogBinding(
                                            view as LinearLayout, appsRV, closeIV, contentLayout, ctaLayout,
                                            listLayout, loadingPB, moreAppsTV, titleTV
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    private suspend fun loadRedeemApps() {
        // With the as? cast, a null binding or one of another type ends the call without a change;
        // otherwise the loading bar is hidden.
        val binding = binding as? RedeemDialogBinding ?: return
        binding.loadingPB.visibility = View.GONE
    }

    /**
     * The moreApps text acts like the close icon: it only dismisses.
     */
    private fun handleOnclickOkBtn() {
        dismiss()
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
