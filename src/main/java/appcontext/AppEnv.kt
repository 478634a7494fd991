/*
 * Singleton whose context() fetches the application context from App on each call.
 */
package appcontext

import android.content.Context
import com.bralerix.plugin.manager.App

/** Holds the application context. */
class AppEnv private constructor() {
    fun context(): Context = App.getContext()

    companion object {
        private val instance = AppEnv()
        @JvmStatic
        fun get() = instance
    }
}
