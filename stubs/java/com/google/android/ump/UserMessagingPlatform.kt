// Stand-in for the Google UMP consent SDK (com.google.android.ump), which is not available:
// showPrivacyOptionsForm shows the privacy-options form. Here the form is a plain dialog that reports its dismissal.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog

object UserMessagingPlatform {
    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        if (activity.isFinishing) {
            listener.onConsentFormDismissed(FormError("activity is finishing"))
            return
        }
        AlertDialog.Builder(activity)
            .setTitle("Privacy options")
            .setMessage("Consent choices of this app")
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { listener.onConsentFormDismissed(null) }
            .show()
    }
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

class FormError(val message: String)
