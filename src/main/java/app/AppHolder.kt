package app

import android.content.Context
import com.bralerix.plugin.manager.App

/** Holds the Application context for non-UI code. */
class AppHolder private constructor() {
    fun getContext(): Context = App.getContext()

    companion object {
        private val instance = AppHolder()

        @JvmStatic
        fun getInstance() = instance
    }
}
