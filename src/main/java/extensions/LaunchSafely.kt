/*
 * Launches an intent, and if no activity can handle it, logs a warning with the intent instead of
 * letting ActivityNotFoundException propagate.
 */
package extensions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher

fun ActivityResultLauncher<Intent>.launchSafely(intent: Intent) {
    try {
        launch(intent)
    } catch (e: ActivityNotFoundException) {
        Log.w("launchSafely", "no activity for $intent", e)
    }
}
