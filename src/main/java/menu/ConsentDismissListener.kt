package menu

import android.util.Log
import com.google.android.gms.internal.consent_sdk.zzc

/** End of the privacy-options form opened from the app menu. */
object ConsentDismissListener : zzc.OnDismissedListener {
    override fun onDismissed(error: String?) {
        if (error != null) Log.w("ConsentDismissListener", error)
    }
}
