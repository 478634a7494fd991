/*
 * Funnels every event helper into Analytics.logEvent, which hands category, action and parameters
 * to AnalyticsBackend.send; the context argument is accepted but not passed on. TrackUtils
 * separately builds the common app and device parameter map that callers can pass as parameters.
 */
package analytics

import android.content.Context
import android.os.Build
import backend.analytics.AnalyticsBackend
import java.util.Locale

/** Sends category/action events, with optional parameters, to the analytics backend. */
object Analytics {
    /** Cached stored privacy consent. */
    var privacyAgreed = false

    fun trackEvent(context: Context?, category: String, action: String) = logEvent(context, category, action)

    /**
     * Defaults to an empty map, so the shorter overloads send no parameters.
     */
    fun logEvent(context: Context?, category: String, action: String, params: Map<String, String?> = emptyMap()) {
        AnalyticsBackend.send(category, action, params)
    }

    fun reportEvent(context: Context, category: String, action: String) = logEvent(context, category, action)

    fun reportEventWithExtras(context: Context, category: String, action: String, extras: Map<String, String?>) =
        logEvent(context, category, action, extras)
}

/** Sends an analytics event with a parameter map. */
object AnalyticsTracker {
    fun report(category: String, action: String, extra: Map<String, String?>) = Analytics.logEvent(null, category, action, extra)
    fun track(category: String, action: String, params: Map<String, String?>) = report(category, action, params)
}

/** Builds the common event-parameter map (app and device info). */
object TrackUtils {
    fun commonParams(context: Context): MutableMap<String, String?> {
        val pm = context.packageManager
        // A missing package or a null versionName leaves "version" null instead of throwing.
        val version = runCatching { pm.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
        // The LinkedHashMap keeps the keys in insertion order, and the result is mutable so
        // callers can add their own entries.
        return linkedMapOf(
            "pkg" to context.packageName,
            "version" to version,
            "os" to Build.VERSION.SDK_INT.toString(),
            "lang" to Locale.getDefault().language
        )
    }

    fun createExtra(context: Context) = commonParams(context)
}
