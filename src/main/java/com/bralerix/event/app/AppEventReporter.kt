/*
 * Forwards one event to Analytics.logEvent, with the label as the only entry of its parameter map.
 */
package com.bralerix.event.app

import analytics.Analytics
import android.content.Context

/** App-menu click events ("app_menu", item, "item"). */
object AppEventReporter {
    fun report(context: Context, category: String, action: String, label: String) =
        Analytics.logEvent(context, category, action, mapOf("label" to label))
}
