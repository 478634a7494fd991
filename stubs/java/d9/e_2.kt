// Stand-in for Firebase Remote Config's config container (the app's obfuscated copy d9.e_2).
package d9

import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

class e_2(
    val configs: JSONObject,
    fetchTime: Date,
    abtExperiments: JSONArray,
    personalizationMetadata: JSONObject,
    templateVersion: Long
) {
    companion object {
        /** Fetch time of the defaults. */
        @JvmField
        val g = Date(0)
    }
}
