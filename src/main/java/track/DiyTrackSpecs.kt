/*
 * Intent and TrackSpec extensions that forward to TrackSpec's own put, from and copyFrom.
 */
package track

import android.content.Intent
import com.bralerix.plugin.track.TrackSpec

fun Intent.addTrackSpec(spec: TrackSpec?) = TrackSpec.put(this, spec)

fun Intent.getTrackSpec(): TrackSpec? = TrackSpec.from(this)

fun TrackSpec.updateNewTrackSpec(other: TrackSpec) = copyFrom(other)
