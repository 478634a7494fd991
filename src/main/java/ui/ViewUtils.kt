/*
 * View helpers: launching for a result without crashing when no activity handles the intent, and
 * toggling visibility.
 */
package ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher

object ViewUtils {
    /** Launches for a result; a missing target activity is ignored. */
    fun launch(launcher: ActivityResultLauncher<Intent>, intent: Intent) {
        try {
            launcher.launch(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        // GONE rather than INVISIBLE, so the view also stops taking layout space.
        view.visibility = View.GONE
    }
}
