/*
 * Converts dp to pixels, rounded: 10 dp at density 2.625 gives 26.
 */
package util

import android.content.Context

object DisplayUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
