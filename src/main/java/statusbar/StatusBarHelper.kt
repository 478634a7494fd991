/*
 * Each style sets the window's status-bar colour and replaces all of the decor view's system UI
 * flags; setUp, applyDefault and applyTransparent only forward to setup or setTransparent.
 */
package statusbar

import android.app.Activity
import android.graphics.Color
import android.view.View

/** Status-bar styling: the app's default style, or transparent with content drawn under it. */
object StatusBarHelper {
    fun setup(activity: Activity) {
        // The light-status-bar flag draws dark icons so they stay visible on the white bar.
        activity.window.statusBarColor = Color.WHITE
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun setUp(activity: Activity) = setup(activity)

    fun applyDefault(activity: Activity) = setup(activity)

    fun setTransparent(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    fun applyTransparent(activity: Activity) = setTransparent(activity)
}
