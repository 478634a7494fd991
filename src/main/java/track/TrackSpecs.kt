/*
 * Forwards putting a TrackSpec on an intent to tracking.TrackUtils.
 */
package track

import android.content.Intent
import com.bralerix.plugin.track.TrackSpec
import tracking.TrackUtils

object TrackSpecs {
    fun putSpec(intent: Intent, spec: TrackSpec?) = TrackUtils.putTrackSpec(intent, spec)
}
