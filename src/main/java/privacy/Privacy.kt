package privacy

import analytics.Analytics
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import content.ContentClient

/** The privacy dialog on screen, and the countries that get the agree-only variant. */
object PrivacyDialogHolder {
    var dialog: Dialog? = null
    val euCountries = listOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
        "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"
    )

    /** Stores the answer and closes the dialog. */
    fun answer(activity: Activity, agreed: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putBoolean("isAgree", agreed).putBoolean("can_show_privacy", false).apply()
        Analytics.privacyAgreed = agreed
        dialog?.dismiss()
    }
}

class PrivacyAgreeListener(private val isEU: Boolean, private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        Analytics.reportEvent(activity, if (isEU) "eu_privacy_pop" else "privacy_pop", "agree_click")
        PrivacyDialogHolder.answer(activity, true)
    }
}

/** Declining is stored too: the dialog does not ask again. */
class PrivacyNoListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        Analytics.reportEvent(activity, "privacy_pop", "no_click")
        PrivacyDialogHolder.answer(activity, false)
    }
}

/** The dialog cannot be cancelled: back declines it, except in the EU variant, which only agrees. */
class PrivacyKeyListener(private val isEU: Boolean, private val activity: Activity) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        if (event.action == KeyEvent.ACTION_UP && !isEU) PrivacyDialogHolder.answer(activity, false)
        return true
    }
}

class PrivacyDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (PrivacyDialogHolder.dialog === dialog) PrivacyDialogHolder.dialog = null
    }
}

/** Opens the privacy policy page, "privacy_policy.html" of the content server. */
class PrivacyLinkSpan(private val activity: Activity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ContentClient.url(activity, "privacy_policy.html")))
        runCatching { activity.startActivity(intent) }
    }
}
