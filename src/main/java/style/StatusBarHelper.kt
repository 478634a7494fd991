/*
 * Lays a page out under a transparent status bar; assigning the flags clears any system UI flags
 * set before.
 */
package style

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarHelper {
    /** Draws the page under a transparent status bar. */
    @Suppress("DEPRECATION")
    fun setTransparent(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
