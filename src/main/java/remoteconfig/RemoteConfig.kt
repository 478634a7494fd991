package remoteconfig

/** Reads a remote-config string ("" when unset); same store as config.RemoteConfig. */
object RemoteConfig {
    fun getString(key: String): String = config.RemoteConfig.getString(key)
}
