package setup

import android.content.Context

/** True while this app's keyboard is not enabled and selected (the setup screen is needed). */
object NetworkHelper {
    fun shouldShowSetup(context: Context) = helper.NetworkHelper.needsKeyboardSetup(context)
}
