package state

import android.app.Activity
import android.view.inputmethod.InputMethodManager

/**
 * Watches whether the app's keyboard is enabled and selected. [check] re-reads it and tells the
 * callbacks when it changed.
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

    fun check(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        val enabled = imm?.enabledInputMethodList?.any { it.packageName == activity.packageName } == true
        if (keyboardReady != null && keyboardReady != enabled) {
            keyboardReady = enabled
            callbacks.toList().forEach { it.onChanged() }
        }
        keyboardReady = enabled
    }
}
