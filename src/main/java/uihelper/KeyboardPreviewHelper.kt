package uihelper

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Raises the app's own keyboard in the try-out field. */
object KeyboardPreviewHelper {
    /** False unless the app's keyboard is the selected input method and the field took focus. */
    fun showKeyboardPreviewIfAvailable(activity: Activity, editText: EditText): Boolean {
        val ime = Settings.Secure.getString(activity.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        if (ime == null || !ime.startsWith(activity.packageName + "/")) return false
        if (!editText.requestFocus()) return false
        imm(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        return true
    }

    fun clearKeyboardPreview(activity: Activity) {
        val focus = activity.currentFocus ?: return
        imm(activity).hideSoftInputFromWindow(focus.windowToken, 0)
        focus.clearFocus()
    }

    private fun imm(activity: Activity) = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
