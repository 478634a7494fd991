package keyboard

import android.content.Context

/** True while this app's keyboard is not enabled or not the selected input method. */
object KeyboardSetup {
    fun isNeeded(context: Context): Boolean = helper.NetworkHelper.needsKeyboardSetup(context)
}
