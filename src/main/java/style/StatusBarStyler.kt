/*
 * Paints the activity's status bar white with the light-bar flag, through window calls that are
 * deprecated on newer Android.
 */
package style

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarStyler {
    /** White status bar with dark icons. */
    @Suppress("DEPRECATION")
    fun applyStyle(activity: Activity) {
        activity.window.statusBarColor = Color.WHITE
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
