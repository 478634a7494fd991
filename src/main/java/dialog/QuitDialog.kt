/*
 * Builds a two-button confirm dialog from state collected in a companion object. Callers use the
 * companion setters and then build(), which copies the shared args bundle into the new fragment's
 * arguments and clears it for the next dialog. onCreateDialog later reads those arguments. The
 * click callbacks stay in the companion and build does not clear them, so the dialog uses
 * whichever callbacks are assigned when it is created. showSafely drops the show once the fragment
 * manager has saved its state.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Two-button confirm dialog built from the companion's state; colours are resource ids. */
class QuitDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bundle = requireArguments()
        // A missing "content_text" gives an empty message, because orEmpty stops SpannableString
        // from receiving null.
        val content = SpannableString(bundle.getString("content_text").orEmpty())
        // getInt returns 0 when no colour was stored, so in that case the message keeps the
        // theme's text colour.
        if (bundle.getInt("contentColor") != 0) {
            val color = ContextCompat.getColor(requireContext(), bundle.getInt("contentColor"))
            content.setSpan(ForegroundColorSpan(color), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The callbacks are read here, when the dialog is created, so assigning new ones
        // afterwards does not change this dialog's buttons.
        val negative = onNegativeClick
        val positive = onPositiveClick
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(bundle.getCharSequence("title_text"))
            .setMessage(content)
            .setNegativeButton(bundle.getString("negative_text")) { _, _ -> negative?.invoke() }
            .setPositiveButton(bundle.getString("positive_text")) { _, _ -> positive?.invoke() }
            .create()
        val positiveColor = bundle.getInt("positive_color")
        // The button exists only once the dialog is shown, so its colour has to be set in the show
        // listener.
        if (positiveColor != 0) dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(requireContext(), positiveColor))
        }
        return dialog
    }

    /** Shows the dialog unless the state of fm is already saved. */
    fun showSafely(fm: FragmentManager, tag: String) {
        // After the state is saved, show() would throw IllegalStateException on commit, so here
        // the dialog is just not shown.
        if (!fm.isStateSaved) show(fm, tag)
    }

    companion object {
        /**
         * One bundle is shared by every caller, so its values hold only between the setters and
         * the next build().
         */
        val args = Bundle()
        var onNegativeClick: (() -> Unit)? = null
        var onPositiveClick: (() -> Unit)? = null

        fun setContent(text: String) = args.putString("content_text", text)
        fun setNegative(text: String) = args.putString("negative_text", text)
        fun setPositive(text: String) = args.putString("positive_text", text)
        fun setPositiveColor(@ColorRes color: Int) = args.putInt("positive_color", color)

        /** A dialog with the state set so far; the state is cleared for the next one. */
        fun build(): QuitDialog = QuitDialog().also {
            // The fragment gets a copy, so clearing args on the next line does not empty the
            // fragment's arguments.
            it.arguments = Bundle(args)
            args.clear()
        }
    }
}
