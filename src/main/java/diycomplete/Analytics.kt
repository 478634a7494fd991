package diycomplete

/** Sends a plain analytics event. */
object Analytics {
    fun track(event: String) = analytics.Analytics.logEvent(null, event, "")
}
