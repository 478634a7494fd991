/*
 * Shows the unlocking or the saving message in a progress dialog, and skips showing once the
 * fragment manager has saved its state.
 */
package com.quaberia.diy.theme.complete

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ikeyboard.theme.galaxy.rainbow.R

/** Progress dialog of the DIY save; "key_type" 1 tells the user the theme is being unlocked. */
class DownloadDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = ProgressDialog(requireContext()).apply {
        // No arguments, or any other key_type, gives the saving message.
        val unlocking = arguments?.getInt("key_type") == 1
        setMessage(getString(if (unlocking) R.string.unlock_keyboard_theme_hint_text else R.string.diy_save_theme_progress_text))
    }

    fun isDialogShowing() = dialog?.isShowing == true

    fun showDialog(manager: FragmentManager, tag: String) {
        // Calling show after the state is saved would throw IllegalStateException, so the dialog
        // is then not shown.
        if (!manager.isStateSaved) show(manager, tag)
    }
}
