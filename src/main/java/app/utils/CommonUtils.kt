package app.utils

import android.content.res.Resources

object CommonUtils {
    /** True on wide screens (at least 600 dp), which fit 6 sticker slots per row instead of 4. */
    fun isWideScreen(): Boolean = Resources.getSystem().configuration.screenWidthDp >= 600
}
