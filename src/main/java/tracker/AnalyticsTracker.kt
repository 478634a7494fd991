/*
 * Forwards one analytics event, with page as its category, to Analytics.logEvent.
 */
package tracker

import analytics.Analytics

object AnalyticsTracker {
    fun reportEvent(page: String, action: String, extra: Map<String, String?>) =
        Analytics.logEvent(null, page, action, extra)
}
