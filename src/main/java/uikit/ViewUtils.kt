package uikit

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher

object ViewUtils {
    /** Launches [intent] for a result; an activity that cannot be found is ignored. */
    fun openActivity(launcher: ActivityResultLauncher<Intent>, intent: Intent) {
        try {
            launcher.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun gone(view: View) {
        view.visibility = View.GONE
    }

    fun visible(view: View) {
        view.visibility = View.VISIBLE
    }
}
