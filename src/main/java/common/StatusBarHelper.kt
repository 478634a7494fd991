package common

import android.app.Activity
import android.graphics.Color

/** The main screen's status bar: transparent over the content. */
object StatusBarHelper {
    fun setup(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
    }
}
