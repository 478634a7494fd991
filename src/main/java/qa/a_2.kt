package qa

import android.content.Context

object a_2 {
    /** dp to px. */
    @JvmStatic
    fun s(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
