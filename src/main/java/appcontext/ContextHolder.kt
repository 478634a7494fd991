/*
 * Singleton reached through getInstance; getContext reads App's application context anew on each
 * call.
 */
package appcontext

import android.content.Context
import com.bralerix.plugin.manager.App

/** Holds the application context. */
class ContextHolder private constructor() {
    fun getContext(): Context = App.getContext()

    companion object {
        private val instance = ContextHolder()
        @JvmStatic
        fun getInstance() = instance
    }
}
