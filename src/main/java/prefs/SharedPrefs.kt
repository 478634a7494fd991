package prefs

import android.content.Context
import com.bralerix.plugin.manager.App

/** The app's small int settings (day-of-year marks of the once-a-day ads). */
object SharedPrefs {
    private val prefs get() = App.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
}
