/*
 * Checks whether this app's input method is enabled and is the default one; needsKeyboardSetup is
 * true when either check fails.
 */
package helper

import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity

/** "Keyboard not set up yet" check: this app's keyboard is not enabled or not the selected one. */
object NetworkHelper {
    fun isEnabled(context: Context): Boolean {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.enabledInputMethodList.any { it.packageName == context.packageName }
    }

    fun isSelected(context: Context): Boolean {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD) ?: return false
        // The setting holds "package/class", so the part before '/' is compared with the package
        // name; a null setting counts as not selected.
        return id.substringBefore('/') == context.packageName
    }

    fun needsKeyboardSetup(context: Context) = !isEnabled(context) || !isSelected(context)

    fun isSetupNeeded(activity: FragmentActivity) = needsKeyboardSetup(activity)
}
