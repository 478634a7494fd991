package com.bralerix.plugin.manager

import android.app.Application
import android.content.Context
import app.remoteconfig.RemoteConfigDefaults
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The Application: holds the global context and loads the remote-config defaults at start. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        FirebaseRemoteConfig.init(this)
        RemoteConfigDefaults()
        // The defaults are in place: the config counts as ready.
        config.ConfigMonitor.notifyListeners()
        Thread { config.RemoteConfig.fetch(this) }.start()
    }

    companion object {
        private var instance: App? = null

        @JvmStatic
        fun getContext(): Context = instance!!
    }
}
