package network

import android.content.Context

/** The callers' keyboard-setup gate: true while this app's keyboard is not enabled and selected. */
object NetworkHelper {
    fun isAvailable(context: Context) = helper.NetworkHelper.needsKeyboardSetup(context)
    fun isOnline(context: Context) = isAvailable(context)
    fun isConnected(context: Context?) = context != null && isAvailable(context)
}
