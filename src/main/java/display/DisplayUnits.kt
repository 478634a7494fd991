package display

import android.content.Context

object DisplayUnits {
    /** dp to px. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
