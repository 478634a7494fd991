package menu

import android.util.Log
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

/** End of the privacy-options form opened from the app menu. */
object ConsentDismissListener : ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(formError: FormError?) {
        if (formError != null) Log.w("ConsentDismissListener", formError.message)
    }
}
