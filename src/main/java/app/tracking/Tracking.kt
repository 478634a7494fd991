package app.tracking

class Tracking {
    /** The parameters of one analytics event. */
    class AnalyticsEvent {
        val params = linkedMapOf<String, String?>()

        fun add(key: String, value: String) = apply { params[key] = value }
    }
}
