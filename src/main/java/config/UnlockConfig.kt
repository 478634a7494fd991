package config

import remoteconfig.RemoteConfig

object UnlockConfig {
    /** The 8-second wait for the unlock ad is on unless remote config "unlock_timer" is "0". */
    fun isUnlockTimerEnabled() = RemoteConfig.getString("unlock_timer") != "0"
}
