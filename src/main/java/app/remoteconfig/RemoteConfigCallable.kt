/*
 * Wraps applying remote-config settings as a Callable so it can run on an executor; only case 1
 * does anything, and the result is always null.
 */
package app.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.Callable

/** Remote-config callable; case 1 stores the settings into the config. */
class RemoteConfigCallable(private val config: FirebaseRemoteConfig, private val settings: FirebaseRemoteConfigSettings, private val case: Int) : Callable<Void?> {
    override fun call(): Void? {
        if (case == 1) config.setConfigSettings(settings)
        return null
    }
}
