/*
 * Builds a confirm dialog from a Builder whose texts, colour and callbacks the fragment reads when
 * it creates its AlertDialog. The Builder lives only in an instance field, so a fragment recreated
 * by the system has none; it then uses an empty Builder and dismisses itself. Click listeners are
 * set in the show listener, replacing the built-in handlers. Each button then closes the dialog
 * only when its callback returns true or is absent.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Two-button confirm dialog; a callback that returns true closes it. */
class DownloadDialog : DialogFragment() {
    private var builder: Builder? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Fallback for a restored fragment with no builder: an empty dialog that is dismissed at
        // once.
        val b = builder ?: Builder().also { dismissAllowingStateLoss() }
        val dialog = AlertDialog.Builder(requireContext())
            .setMessage(b.content)
            .setNegativeButton(b.negativeText, null)
            .setPositiveButton(b.positiveText, null)
            .create()
        dialog.setOnShowListener {
            // A null callback gives null, which is not false, so the dialog closes; a callback
            // returning false keeps it open.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { if (b.negative?.invoke() != false) dismiss() }
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.setOnClickListener { if (b.positive?.invoke() != false) dismiss() }
            // 0 means no colour was set; any other value is read as a colour resource.
            if (b.positiveColor != 0) positive.setTextColor(ContextCompat.getColor(requireContext(), b.positiveColor))
        }
        return dialog
    }

    fun showDialog(fm: FragmentManager, tag: String) {
        // Skipped once state is saved, since show would then throw IllegalStateException; nothing
        // is queued for later.
        if (!fm.isStateSaved) show(fm, tag)
    }

    class Builder {
        var content = ""
        var negativeText = ""
        var positiveText = ""
        var positiveColor = 0
        var negative: (() -> Boolean)? = null
        var positive: (() -> Boolean)? = null

        fun setContent(text: String) = apply { content = text }
        fun setNegativeText(text: String) = apply { negativeText = text }
        fun setNegativeCallback(callback: () -> Boolean) = apply { negative = callback }
        fun setPositiveText(text: String) = apply { positiveText = text }
        fun setPositiveColor(@ColorRes color: Int) = apply { positiveColor = color }
        fun setPositiveCallback(callback: () -> Boolean) = apply { positive = callback }
        /**
         * The fragment keeps this same Builder, so setters called after build still reach the
         * dialog if they run before onCreateDialog.
         */
        fun build() = DownloadDialog().also { it.builder = this }
    }

    companion object {
        /**
         * Shortcut that starts a Builder with the message already set.
         */
        fun setContent(text: String) = Builder().setContent(text)
    }
}
