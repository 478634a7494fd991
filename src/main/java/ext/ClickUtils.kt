package ext

import android.view.View

object ClickUtils {
    /** Runs [action] on a tap, ignoring taps within [viewutil.ClickUtils.DEFAULT_INTERVAL] of the last. */
    fun setClickListener(view: View, action: () -> Unit) =
        viewutil.ClickUtils.setClickListener(view, viewutil.ClickUtils.DEFAULT_INTERVAL, action, 0)
}
