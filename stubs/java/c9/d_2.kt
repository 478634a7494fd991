// Stand-in for Firebase Remote Config (the app's obfuscated copy c9.d_2 = FirebaseRemoteConfig,
// c9.i_2 = its settings): keeps the defaults that RemoteConfigDefaults parses from
// res/xml/remote_config_defaults.xml and the values it fetched; fetched values win.
package c9

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import d9.e_2
import java.util.concurrent.Executor

class d_2 private constructor(@JvmField val a: Context) {
    @JvmField
    val c: Executor = Executor { it.run() }

    @JvmField
    val f = Defaults()

    var settings: i_2? = null
        private set

    private val fetched = HashMap<String, String>()

    /** The defaults cache. */
    class Defaults {
        internal var container: e_2? = null
        fun c(container: e_2): Task<e_2> {
            this.container = container
            return Tasks.forResult(container)
        }
    }

    fun setConfigSettings(settings: i_2) {
        this.settings = settings
    }

    /** Stores fetched values (activated at once). */
    fun activate(values: Map<String, String>) {
        fetched.putAll(values)
    }

    fun getString(key: String): String =
        fetched[key] ?: f.container?.configs?.optString(key, "") ?: ""

    companion object {
        private var instance: d_2? = null

        @JvmStatic
        fun init(context: Context) {
            instance = d_2(context.applicationContext)
        }

        @JvmStatic
        fun b(): d_2 = instance ?: throw IllegalStateException("remote config not initialised")
    }
}

class i_2(builder: a_2) {
    val minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds

    class a_2 {
        var minimumFetchIntervalInSeconds = 3600L
    }
}
