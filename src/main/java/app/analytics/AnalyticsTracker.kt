/*
 * Logs an event whose parameters come from a Tracking.AnalyticsEvent's params map.
 */
package app.analytics

import analytics.Analytics
import app.tracking.Tracking

object AnalyticsTracker {
    fun logEvent(category: String, action: String, params: Tracking.AnalyticsEvent) =
        Analytics.logEvent(null, category, action, params.params)
}
