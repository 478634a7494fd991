/*
 * Helpers that write a lock's unlock type onto a TrackSpec and pass stored track data on to
 * track.TrackUtils.
 */
package locktrack

import com.bralerix.plugin.track.TrackSpec
import com.kika.kikaguide.moduleBussiness.Lock

/** Fills TrackSpec tracking fields: unlock list, lock, stored track. */
object TrackUtils {
    /**
     * A null lock or type 0 gives "free", the video lock's type gives "video", and any other type
     * n gives "lock_n", e.g. 3 gives "lock_3".
     */
    fun unlockListOf(lock: Lock?): String = when (lock?.type) {
        null, 0 -> "free"
        Lock.VIDEO.type -> "video"
        else -> "lock_${lock.type}"
    }

    fun putLock(spec: TrackSpec, lock: Lock) {
        spec.setUnlockList(unlockListOf(lock))
        spec.putExtra("lock", lock.type.toString())
    }

    fun applyTrack(spec: TrackSpec, stored: Any?) = track.TrackUtils.attachTrack(spec, stored)
}
