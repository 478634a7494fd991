// Stand-in for the Google UMP consent SDK (com.google.android.ump): zza(ctx).zzc().zze(activity, listener)
// shows the privacy-options form. Here the form is a plain dialog that reports its dismissal.
package com.google.android.gms.internal.consent_sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

class zzc private constructor() {

    fun interface OnDismissedListener {
        fun onDismissed(error: String?)
    }

    class Form {
        fun zze(activity: Activity, listener: OnDismissedListener) {
            if (activity.isFinishing) {
                listener.onDismissed("activity is finishing")
                return
            }
            AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setMessage("Consent choices of this app")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener { listener.onDismissed(null) }
                .show()
        }
    }

    fun zzc(): Form = Form()

    companion object {
        @JvmStatic
        fun zza(context: Context): zzc = zzc()
    }
}
