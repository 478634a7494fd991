package unlock

import analytics.Analytics
import com.bralerix.plugin.track.TrackSpec

/** Reports which DIY parts were unlocked, and how many unlocks this run made. */
object SettingsStore {
    var count = 0

    fun createTrackSpec() = TrackSpec().apply { pageName = "diy_part_save" }

    fun report(spec: TrackSpec, unlockedTypes: Set<String>, callback: TrackCallback) {
        spec.putExtra("types", unlockedTypes.sorted().joinToString(","))
        Analytics.logEvent(null, "diy_part_save", "unlock_report", track.TrackUtils.toExtra(spec))
    }
}

/** The callback that the unlock report is sent with. */
object TrackCallback
