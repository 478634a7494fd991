/*
 * Passes an event with its extras straight to Analytics.logEvent.
 */
package analytics

import android.content.Context

object EventReporter {
    fun reportEvent(context: Context?, category: String, action: String, extra: Map<String, String?>) =
        Analytics.logEvent(context, category, action, extra)
}
