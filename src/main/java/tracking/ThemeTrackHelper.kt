/*
 * Builds the TrackSpec of a theme pack and reports it as supertheme analytics events. createSpec
 * fills type, title, key and a source from the pack item. putIntentInfo then adds the page name
 * and source from the opening intent, and both track methods flatten the spec and send it under
 * their own action.
 */
package tracking

import analytics.AnalyticsTracker
import android.content.Intent
import com.bralerix.data.model.pack.PackItem
import com.bralerix.plugin.track.TrackSpec
import bundles.BundleUtils

/** Builds and sends the "apply" events of a theme pack. */
object ThemeTrackHelper {
    fun createSpec(source: String, item: PackItem): TrackSpec = TrackSpec().apply {
        setType("supertheme")
        // A missing title or key becomes an empty string rather than null.
        setTitle(item.title ?: "")
        setKey(item.key ?: "")
        putExtra("source", source)
    }

    /** Adds the page name and source the pack page was opened with. */
    fun putIntentInfo(intent: Intent, spec: TrackSpec) {
        BundleUtils.readPageName(intent)?.let { spec.setPageName(it) }
        // Replaces the source set in createSpec only when the intent carries key_source.
        intent.getStringExtra("key_source")?.let { spec.putExtra("source", it) }
    }

    fun trackUnlockedApply(intent: Intent, spec: TrackSpec) = send("unlocked_apply", spec)

    fun trackApply(intent: Intent, spec: TrackSpec) = send("apply", spec)

    private fun send(action: String, spec: TrackSpec) {
        // Same layout as track.TrackUtils.toExtra, except that the unlock list is always present,
        // under "unlock"; an extra with the same name overrides a fixed key.
        val params = linkedMapOf<String, String?>(
            "page" to spec.pageName, "type" to spec.type, "title" to spec.title,
            "key" to spec.key, "unlock" to spec.unlockList
        )
        spec.extras.keySet().forEach { params[it] = spec.extras.getString(it) }
        AnalyticsTracker.report("supertheme", action, params)
    }
}
