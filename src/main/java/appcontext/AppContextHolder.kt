/*
 * Singleton whose getContext reads the application context from App on every call; it stores no
 * context itself.
 */
package appcontext

import android.content.Context
import com.bralerix.plugin.manager.App

/** Holds the application context. */
class AppContextHolder private constructor() {
    fun getContext(): Context = App.getContext()

    companion object {
        private val instance = AppContextHolder()
        @JvmStatic
        fun getInstance() = instance
    }
}
