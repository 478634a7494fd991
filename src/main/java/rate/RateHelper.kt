/*
 * Builds the rate dialog on the activity it is given. The rate button stores the done flag, opens
 * the store page and then calls the listener; the later button calls the listener directly.
 */
package rate

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.ikeyboard.theme.galaxy.rainbow.R
import preference.PreferenceHelper

/** The rate prompt: its preferences (the default file) and dialog; off once the user rated. */
class RateHelper(private val activity: Activity) {
    val prefs = PreferenceHelper.getDefault(activity)

    fun isRateEnabled() = !prefs.getBoolean(KEY_RATED, false)

    fun showRateDialog(activity: Activity, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { dialog, which ->
                prefs.edit().putBoolean(KEY_RATED, true).apply()
                // runCatching keeps a device with no market handler from crashing. The flag is
                // already stored by then, and the listener still runs.
                runCatching {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                }
                listener?.onClick(dialog, which)
            }
            .setNegativeButton(R.string.rate_later, listener)
            .show()
    }

    companion object {
        private const val KEY_RATED = "rate_done"
    }
}
