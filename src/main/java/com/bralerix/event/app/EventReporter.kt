/*
 * Three wrappers that flatten their arguments into AnalyticsBackend.send calls: names are joined
 * with a slash, and the extras map is added after the fixed key, so an extra named "source" or
 * "value" overrides it. track ignores its context.
 */
package com.bralerix.event.app

import android.content.Context
import backend.analytics.AnalyticsBackend

/** Keyboard-side analytics events, sent to the analytics backend. */
object EventReporter {
    @JvmStatic
    fun track(context: Context?, category: String, name: String, type: String) =
        AnalyticsBackend.send(category, "$name/$type")

    @JvmStatic
    fun trackAction(source: String?, item: String, action: String, extra: Map<String, Any?>?) =
        AnalyticsBackend.send(item, action, mapOf("source" to source) + (extra ?: emptyMap()))

    @JvmStatic
    fun trackEvent(category: String, name: String, action: String, value: String?, extra: Map<String, Any?>?) =
        AnalyticsBackend.send(category, "$name/$action", mapOf("value" to value) + (extra ?: emptyMap()))
}
