/*
 * Turns a TrackSpec into the flat string map that analytics events carry, and reads or fills specs
 * from intents, other specs and stored track data. toExtra is the shared step: reportEvent logs
 * its map through Analytics.logEvent with a null first argument, and other trackers reuse it.
 * createExtras and buildExtra return the same common parameters.
 */
package track

import android.content.Context
import android.content.Intent
import analytics.Analytics
import com.bralerix.plugin.track.TrackSpec

/** Analytics helpers: common extras, TrackSpec from/into intents and stored track data. */
object TrackUtils {
    fun createExtras(context: Context) = analytics.TrackUtils.commonParams(context)
    fun buildExtra(context: Context) = createExtras(context)

    fun parse(intent: Intent): TrackSpec? = TrackSpec.from(intent)

    fun copy(dst: TrackSpec, src: TrackSpec?) = dst.copyFrom(src)

    /**
     * Keys keep insertion order: page, type, title and key (values may be null), then unlock_list
     * when non-empty, then each extra; an extra named "title" would overwrite the fixed one.
     */
    fun toExtra(spec: TrackSpec): MutableMap<String, String?> {
        val map = linkedMapOf<String, String?>(
            "page" to spec.pageName, "type" to spec.type, "title" to spec.title, "key" to spec.key
        )
        if (spec.unlockList.isNotEmpty()) map["unlock_list"] = spec.unlockList
        for (name in spec.extras.keySet()) map[name] = spec.extras.getString(name)
        return map
    }

    /** Copies a stored track (a TrackSpec or a parameter map) into spec. */
    fun attachTrack(spec: TrackSpec, track: Any?) {
        // Any other kind of track, null included, leaves spec unchanged; null map keys are skipped
        // and null values stay null.
        when (track) {
            is TrackSpec -> spec.copyFrom(track)
            is Map<*, *> -> track.forEach { (k, v) -> if (k != null) spec.putExtra(k.toString(), v?.toString()) }
        }
    }

    fun reportEvent(category: String, action: String, spec: TrackSpec) =
        Analytics.logEvent(null, category, action, toExtra(spec))
}
