// Stand-in for Firebase Remote Config's config container.
package com.google.firebase.remoteconfig.internal

import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

class ConfigContainer(
    val configs: JSONObject,
    fetchTime: Date,
    abtExperiments: JSONArray,
    personalizationMetadata: JSONObject,
    templateVersion: Long
) {
    companion object {
        /** Fetch time of the defaults. */
        @JvmField
        val DEFAULTS_FETCH_TIME = Date(0)
    }
}
