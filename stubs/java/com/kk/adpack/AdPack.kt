// Stand-in for the ad network behind the in-house ad pack: every request fills (delivered on the
// main thread), a shown full-screen ad is a plain placeholder dialog that reports shown and then
// closed, and a rewarded one reports its reward before it closes.
package com.kk.adpack

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

object AdPack {
    /** How long a shown placeholder stays before it reports closed. */
    var showMillis = 1000L
    private val main = Handler(Looper.getMainLooper())

    interface Callback {
        fun onLoaded(unitId: String) {}
        fun onFailed(unitId: String, message: String) {}
        fun onShown(unitId: String) {}
        fun onRewarded(unitId: String) {}
        fun onClosed(unitId: String) {}
    }

    fun load(unitId: String, callback: Callback) {
        main.post { callback.onLoaded(unitId) }
    }

    fun show(activity: Activity, unitId: String, rewarded: Boolean, callback: Callback) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(TextView(activity).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
        })
        dialog.setCancelable(false)
        dialog.show()
        callback.onShown(unitId)
        main.postDelayed({
            if (rewarded) callback.onRewarded(unitId)
            if (!activity.isFinishing && !activity.isDestroyed) dialog.dismiss()
            callback.onClosed(unitId)
        }, showMillis)
    }
}
