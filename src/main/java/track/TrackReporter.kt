package track

import analytics.Analytics

/** Sends a page event with the parameters of track.TrackUtils.toExtra; type 1 is a page event. */
object TrackReporter {
    fun report(type: Int, page: String, action: String, extra: Map<String, String?>) =
        Analytics.logEvent(null, page, action, extra + ("event_type" to type.toString()))
}
