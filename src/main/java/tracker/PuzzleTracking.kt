package tracker

import analytics.Analytics
import android.content.Intent
import com.bralerix.plugin.track.TrackSpec

/** Events of the puzzle editor. */
object TrackReporter {
    fun reportEvent(type: Int, page: String, action: String, params: Map<String, String?>) =
        track.TrackReporter.report(type, page, action, params)

    fun report(page: String, action: String, args: TrackSpec) =
        Analytics.logEvent(null, page, action, TrackUtils.toEventParams(args))
}

/** TrackSpec in intents (under TrackSpec.KEY, as every screen reads it) and as event parameters. */
object TrackUtils {
    fun toEventParams(args: TrackSpec): Map<String, String?> = track.TrackUtils.toExtra(args)

    fun copyFrom(dst: TrackSpec, src: TrackSpec?) = dst.copyFrom(src)

    fun readTrackSpec(intent: Intent): TrackSpec? = TrackSpec.from(intent)

    fun putTrackSpec(intent: Intent, args: TrackSpec) = TrackSpec.put(intent, args)
}
