package tracking

import com.bralerix.plugin.track.TrackSpec

/** Sends a tryout-page analytics event with its parameters. */
object AnalyticsTracker {
    fun track(category: String, action: String, extra: Map<String, String?>) =
        analytics.AnalyticsTracker.track(category, action, extra)
}

/** Copies the fields of other into this spec; nothing for null. */
fun TrackSpec.assign(other: TrackSpec?) = copyFrom(other)
