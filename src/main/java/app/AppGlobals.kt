package app

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/** Global helpers: splash-ad flag, activity starts, tryout-foreground flag. */
object AppGlobals {
    /** The splash ad was shown in this launch. */
    @JvmStatic
    var splashAdShown = false

    /** The tryout page is in the foreground. */
    @JvmStatic
    var tryoutForeground = false
        private set

    /** Starts an activity from any context (a new task when it is not an Activity). */
    @JvmStatic
    fun startActivity(context: Context?, intent: Intent) {
        val ctx = context ?: return
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    @JvmStatic
    fun startFromFragment(fragment: Fragment, intent: Intent) {
        if (fragment.isAdded) fragment.startActivity(intent)
    }

    @JvmStatic
    fun updateTryoutForeground(flag: Boolean) {
        tryoutForeground = flag
    }
}
