/*
 * A confirmation dialog for leaving the app: ok finishes the hosting activity, and no only
 * dismisses the dialog. Creating the fragment logs a "show" event under "exit_pop" with the common
 * tracking params. Key events on the dialog built by onCreateDialog go to an ExitKeyListener given
 * this fragment.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import analytics.Analytics
import databinding.ExitAppDialogBinding
import com.ikeyboard.theme.galaxy.rainbow.R
import base.BaseBindingFragment
import tracking.TrackUtils

class ExitAppDialogFragment : BaseBindingFragment<ViewBinding>() {

    /**
     * Both casts depend on createBinding having returned an ExitAppDialogBinding; binding!! throws
     * if the binding is still null when this runs.
     */
    override fun bindListeners() {
        (binding!! as ExitAppDialogBinding).okTV.setOnClickListener {
            handleOnclickOkBtn()
        }
        (binding!! as ExitAppDialogBinding).noTV.setOnClickListener { handleOnclickNoBtn() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logEvent(
            context,
            "exit_pop",
            "show",
            TrackUtils.commonParams(requireContext())
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnKeyListener(ExitKeyListener(this@ExitAppDialogFragment))
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        // missingId always names the view checked last, so a failed lookup reports that view's
        // resource name; noTV is looked up before okTV.
        val view = inflater.inflate(R.layout.exit_app_dialog_fragment, container, false)
        var missingId = R.id.noTV
        val noTV = ViewBindings.findChildViewById<TextView>(view, R.id.noTV)
        if (noTV != null) {
            missingId = R.id.okTV
            val okTV = ViewBindings.findChildViewById<TextView>(view, R.id.okTV)
            if (okTV != null) {
                return ExitAppDialogBinding(view as FrameLayout, noTV, okTV)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    private fun handleOnclickNoBtn() {
        dismiss()
    }

    private fun handleOnclickOkBtn() {
        // Finishing the activity, not just dismissing the dialog, is what makes ok leave the
        // screen.
        requireActivity().finish()
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
