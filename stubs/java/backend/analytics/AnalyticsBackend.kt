// Stand-in for the analytics backend (vendor not named in the app): each event is written,
// with its parameters, to the log under the tag "Analytics".
package backend.analytics

import android.util.Log

object AnalyticsBackend {
    const val TAG = "Analytics"

    fun send(category: String, action: String, params: Map<String, Any?> = emptyMap()) {
        Log.i(TAG, "$category/$action $params")
    }
}
