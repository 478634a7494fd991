package runnable

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** Work posted on a dialog's root once it is attached, chosen by code. */
class NotifyRunnable(private val fragment: DialogFragment, private val view: View, private val code: Int) : Runnable {
    override fun run() {
        when (code) {
            // 19: the dialog window spans the width, on a transparent background around the root.
            19 -> fragment.dialog?.window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                view.requestLayout()
            }
        }
    }
}
