/*
 * Builds and returns the shared FirebaseRemoteConfig instance. It submits a settings step with a
 * zero minimum fetch interval, reads key/value pairs from the remote_config_defaults XML resource
 * into a map, and writes that map to the instance's defaults cache. The object is a function type
 * delegated to a lambda, so every call of RemoteConfigDefaults() runs the whole body again. XML,
 * IO and JSON errors are only logged, so the instance is returned even when no defaults are
 * stored.
 */
package app.remoteconfig

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.android.gms.tasks.Tasks
import com.ikeyboard.theme.galaxy.rainbow.R
import com.google.firebase.remoteconfig.internal.ConfigContainer
import java.io.IOException
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

// 先通过 res/xml/remote_config_defaults.xml 初始化一遍, 然后进行默认值兜底
object RemoteConfigDefaults : (() -> FirebaseRemoteConfig) by {
    val remoteConfig = FirebaseRemoteConfig.getInstance()
    val configSettingsInit: FirebaseRemoteConfigSettings.Builder.() -> Unit = {
        minimumFetchIntervalInSeconds = 0
    }
    val configSettingsBuilder = FirebaseRemoteConfigSettings.Builder()
    configSettingsBuilder.configSettingsInit()
    val configSettings = FirebaseRemoteConfigSettings(configSettingsBuilder)
    /**
     * Tasks.call only schedules RemoteConfigCallable on the instance's executor and its task is
     * not awaited, so the parsing below can run before that step finishes.
     */
    Tasks.call(remoteConfig.executor, RemoteConfigCallable(remoteConfig, configSettings, 1))

    // 解析 xml 中的 entry/key/value 作为默认值
    val context = remoteConfig.context
    val defaults = HashMap<String, String>()
    try {
        val resources = context.resources
        if (resources == null) {
            Log.e(
                "FirebaseRemoteConfig",
                "Could not find the resources of the current context while trying to set defaults from an XML."
            )
        } else {
            val xml = resources.getXml(R.xml.remote_config_defaults)
            var eventType = xml.eventType
            var tagName: String? = null
            var key: String? = null
            var value: String? = null
            // The parser keeps the current tag name plus a pending key and value. For example,
            // <entry><key>a</key><value>1</value></entry> sets key to a and value to 1 from TEXT
            // events, and the closing entry tag then stores defaults[a] = 1.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xml.name
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (xml.name == "entry") {
                        if (key != null && value != null) {
                            defaults[key] = value
                        } else {
                            Log.w(
                                "FirebaseRemoteConfig",
                                "An entry in the defaults XML has an invalid key and/or value tag."
                            )
                        }
                        // These are reset after each entry, so a missing key or value in the next
                        // entry is never filled from this one.
                        key = null
                        value = null
                    }
                    // Every closing tag clears tagName, so whitespace text between sibling tags is
                    // skipped.
                    tagName = null
                } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                    when (tagName) {
                        "key" -> key = xml.text
                        "value" -> value = xml.text
                        else -> Log.w(
                            "FirebaseRemoteConfig",
                            "Encountered an unexpected tag while parsing the defaults XML."
                        )
                    }
                }
                eventType = xml.next()
            }
        }
    } catch (e: XmlPullParserException) {
        Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
    } catch (e: IOException) {
        Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
    }

    val defaultsContainer = try {
        // An empty map still produces a container, so in that case the cache holds empty defaults.
        ConfigContainer(JSONObject(defaults), ConfigContainer.DEFAULTS_FETCH_TIME, JSONArray(), JSONObject(), 0L)
    } catch (e: JSONException) {
        Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e)
        null
    }
    defaultsContainer?.let {
        remoteConfig.defaultConfigsCache.put(it).onSuccessTask(DirectExecutor.INSTANCE, VoidContinuation.INSTANCE)
    }
    remoteConfig
}
