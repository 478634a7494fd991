package config

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import content.ContentClient

/** Reads a remote-config string ("" when unset): fetched value, else the XML default. */
object RemoteConfig {
    const val PATH = "config/remote_config.json"

    fun getString(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)

    /** Fetches the served values (blocking) and activates them; false when the server cannot be read. */
    fun fetch(context: Context): Boolean {
        val json = runCatching { ContentClient.fetchJsonObject(context, PATH) }.getOrNull() ?: return false
        FirebaseRemoteConfig.getInstance().activate(json.keys().asSequence().associateWith { json.optString(it) })
        return true
    }
}
