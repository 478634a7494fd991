package ads

import android.content.Intent
import backend.analytics.AnalyticsBackend
import com.bralerix.plugin.manager.App
import com.bralerix.ui.PartnerWebPageActivity
import partner.PartnerEntryViewModel

/** A tap on the AppLuck partner entry: reported, then its link opens in the partner page. */
object PartnerAdHelper {
    fun onAdClicked(entry: PartnerEntryViewModel.Entry) {
        AnalyticsBackend.send("appluck_entry", "click", mapOf("link" to entry.link))
        val link = entry.link ?: return
        val context = App.getContext()
        context.startActivity(PartnerWebPageActivity.newIntent(context, null, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
