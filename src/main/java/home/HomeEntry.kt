package home

import androidx.fragment.app.Fragment
import backend.analytics.AnalyticsBackend

/** The entry kind MainActivity hands to the home tabs (one type under both package names). */
typealias HomeListEntryType = track.HomeListEntryType

/** Page-show analytics of the home tabs. */
object HomeEntryTracker {
    fun reportPage(fragment: Fragment, page: String) {
        AnalyticsBackend.send(page, "show", mapOf("host" to fragment.javaClass.simpleName))
    }
}
