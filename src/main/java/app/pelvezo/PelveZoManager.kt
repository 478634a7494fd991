/*
 * Fetches the app-exchange list from the content server on the IO dispatcher and turns the first
 * entry whose package is not installed into a PelveZoDialog. The dialog's arguments carry that
 * entry's content, the entry type and the exchange type. Once a dialog has been returned,
 * dialogShown stays set and later calls return null before any fetch.
 */
package app.pelvezo

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralerix.ui.dialog.pelvezo.AppContent
import com.bralerix.ui.dialog.pelvezo.PelveZoType
import content.ContentClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches app-exchange (cross-promotion) content and builds the dialog for it. */
object PelveZoManager {
    const val PATH = "promotion/app_exchange.json"

    var dialogShown = false
    var rateDialogShown = false

    /** The dialog for the first promoted app that is not installed, or null when there is none or one was shown. */
    suspend fun loadDialog(activity: FragmentActivity, type: PelveZoType, enterType: String): PelveZoDialog? {
        if (dialogShown) return null
        val context = activity.applicationContext
        val list = withContext(Dispatchers.IO) {
            // A fetch or parse failure yields null, so the call returns null instead of throwing.
            runCatching { ContentClient.fetchJsonArray(context, PATH) }.getOrNull()
        } ?: return null
        for (i in 0 until list.length()) {
            val o = list.getJSONObject(i)
            val pkg = o.optString("packageName")
            // getPackageInfo throws for a package that is not installed, so success means
            // installed; e.g. with entries [installed A, missing B], B is chosen.
            val installed = runCatching { context.packageManager.getPackageInfo(pkg, 0) }.isSuccess
            if (pkg.isEmpty() || installed) continue
            val content = AppContent(o.optString("title"), o.optString("color", "#FF3F7BFF"), ContentClient.url(context, o.optString("picUrl")), pkg)
            dialogShown = true
            return PelveZoDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("data", content)
                    putString(PelveZoDialog.ENTER_TYPE, enterType)
                    putParcelable(PelveZoDialog.APP_EXCHANGE_TYPE, type)
                }
            }
        }
        return null
    }
}
