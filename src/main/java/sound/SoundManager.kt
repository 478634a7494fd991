package sound

import android.content.Context
import android.media.AudioManager
import com.bralerix.plugin.manager.App

/** Plays key-press sounds; "sound_off" plays nothing. */
class SoundManager private constructor() {
    var lastPlayed: String? = null
        private set

    fun play(sound: String) {
        if (sound == "sound_off") return
        lastPlayed = sound
        val audio = App.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val effect = when (sound) {
            "sound_space" -> AudioManager.FX_KEYPRESS_SPACEBAR
            "sound_delete" -> AudioManager.FX_KEYPRESS_DELETE
            "sound_return" -> AudioManager.FX_KEYPRESS_RETURN
            else -> AudioManager.FX_KEYPRESS_STANDARD
        }
        audio.playSoundEffect(effect)
    }

    companion object {
        private val instance = SoundManager()

        @JvmStatic fun getInstance() = instance
    }
}
