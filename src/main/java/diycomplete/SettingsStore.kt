package diycomplete

import analytics.Analytics

/** Ids of the DIY parts unlocked by reward ads, kept for the run, and the unlock records. */
object SettingsStore {
    val unlockedIds: MutableSet<String> = linkedSetOf()
    var unlockCount = 0
        private set

    fun recordUnlock(source: Int) {
        unlockCount++
        unlock.SettingsStore.count = unlockCount
        Analytics.logEvent(null, "diytheme_unlock", "unlocked", mapOf("source" to source.toString()))
    }
}
