package config

import android.content.Context
import c9.d_2
import content.ContentClient

/** Reads a remote-config string ("" when unset): fetched value, else the XML default. */
object RemoteConfig {
    const val PATH = "config/remote_config.json"

    fun getString(key: String): String = d_2.b().getString(key)

    /** Fetches the served values (blocking) and activates them; false when the server cannot be read. */
    fun fetch(context: Context): Boolean {
        val json = runCatching { ContentClient.fetchJsonObject(context, PATH) }.getOrNull() ?: return false
        d_2.b().activate(json.keys().asSequence().associateWith { json.optString(it) })
        return true
    }
}
