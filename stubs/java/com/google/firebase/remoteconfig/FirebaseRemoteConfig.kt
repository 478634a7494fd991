// Stand-in for Firebase Remote Config (FirebaseRemoteConfig and FirebaseRemoteConfigSettings), which
// is not available: keeps the defaults that RemoteConfigDefaults parses from
// res/xml/remote_config_defaults.xml and the values it fetched; fetched values win.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.internal.ConfigContainer
import java.util.concurrent.Executor

class FirebaseRemoteConfig private constructor(@JvmField val context: Context) {
    @JvmField
    val executor: Executor = Executor { it.run() }

    @JvmField
    val defaultConfigsCache = Defaults()

    var settings: FirebaseRemoteConfigSettings? = null
        private set

    private val fetched = HashMap<String, String>()

    /** The defaults cache. */
    class Defaults {
        internal var container: ConfigContainer? = null
        fun put(container: ConfigContainer): Task<ConfigContainer> {
            this.container = container
            return Tasks.forResult(container)
        }
    }

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    /** Stores fetched values (activated at once). */
    fun activate(values: Map<String, String>) {
        // Unlike Firebase, whose activate() takes no argument and returns a Task, this takes the
        // values directly and stores them at once.
        fetched.putAll(values)
    }

    fun getString(key: String): String =
        fetched[key] ?: defaultConfigsCache.container?.configs?.optString(key, "") ?: ""

    companion object {
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        fun init(context: Context) {
            instance = FirebaseRemoteConfig(context.applicationContext)
        }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance ?: throw IllegalStateException("remote config not initialised")
    }
}

class FirebaseRemoteConfigSettings(builder: Builder) {
    val minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds

    class Builder {
        /**
         * The default is 3600 seconds here, whereas Firebase's builder defaults to 12 hours.
         */
        var minimumFetchIntervalInSeconds = 3600L
    }
}
