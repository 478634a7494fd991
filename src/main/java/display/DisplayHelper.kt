/*
 * Returns the screen width in pixels from the context's display metrics.
 */
package display

import android.content.Context

object DisplayHelper {
    fun screenWidth(context: Context) = context.resources.displayMetrics.widthPixels
}
