package track

import analytics.Analytics
import androidx.fragment.app.Fragment

/** Reports that a home page was shown. */
object PageTracker {
    fun reportPageShow(fragment: Fragment, page: String) {
        val context = fragment.context ?: return
        Analytics.logEvent(context, page, "show", TrackUtils.createExtras(context))
    }
}
