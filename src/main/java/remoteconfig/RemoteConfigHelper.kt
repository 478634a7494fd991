package remoteconfig

/** Reads remote-config strings for the tryout page. */
object RemoteConfigHelper {
    fun getString(key: String): String? = RemoteConfig.getString(key)
}
