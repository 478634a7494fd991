package display

import android.app.Activity
import android.content.Context
import android.graphics.Color

object DisplayUtils {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels
    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}

object StatusBarHelper {
    /** The detail page draws its header under a transparent status bar. */
    fun setupStatusBar(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
    }
}
