package tracking

import android.content.Context
import android.content.Intent
import com.bralerix.plugin.track.TrackSpec

/** Puts/reads the TrackSpec in intent extras; builds the common analytics parameters. */
object TrackUtils {
    fun putTrackSpec(intent: Intent, spec: TrackSpec?) = TrackSpec.put(intent, spec)
    fun getTrackSpec(intent: Intent): TrackSpec? = TrackSpec.from(intent)
    fun commonParams(context: Context) = analytics.TrackUtils.commonParams(context)
    fun newExtra(context: Context) = commonParams(context)
}
