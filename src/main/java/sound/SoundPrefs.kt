package sound

import android.content.Context
import com.bralerix.plugin.manager.App

/** Name of the keyboard key sound in use; the keyboard reads it from here. */
object SoundPrefs {
    private const val KEY_SOUND_NAME = "key_sound_name"
    private val prefs get() = App.getContext().getSharedPreferences("keyboard_sound", Context.MODE_PRIVATE)

    fun getSoundName(default: String): String? = prefs.getString(KEY_SOUND_NAME, default)

    fun setSoundName(name: String) = prefs.edit().putString(KEY_SOUND_NAME, name).apply()
}
