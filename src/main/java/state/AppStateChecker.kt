package state

import android.app.Activity
import helper.NetworkHelper

/**
 * Watches whether the app's keyboard is set up (enabled and selected). [check] re-reads it and
 * tells the callbacks when it changed.
 */
object AppStateChecker {
    interface Callback {
        fun onChanged()
    }

    private val callbacks = mutableListOf<Callback>()
    var keyboardReady: Boolean? = null
        private set

    fun addCallback(callback: Callback) {
        if (callback !in callbacks) callbacks.add(callback)
    }

    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    fun check(activity: Activity) {
        val ready = !NetworkHelper.needsKeyboardSetup(activity)
        val changed = keyboardReady != null && keyboardReady != ready
        keyboardReady = ready
        if (changed) callbacks.toList().forEach { it.onChanged() }
    }
}
