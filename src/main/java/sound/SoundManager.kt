/*
 * Picks how a key press sounds: playKeySound takes a name from its argument or SoundPrefs and
 * plays that sound's downloaded file through one reused MediaPlayer, else passes the name to play,
 * which maps it to a platform keypress effect. Both share the single instance from getInstance.
 */
package sound

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.bralerix.plugin.manager.App
import com.kika.kikaguide.moduleBussiness.sound.model.Sound

/** Plays key-press sounds; "sound_off" plays nothing. */
class SoundManager private constructor() {
    /**
     * Set only by play, so a sound played from its downloaded file does not change it.
     */
    var lastPlayed: String? = null
        private set
    private var player: MediaPlayer? = null
    private var playerPath: String? = null

    fun play(sound: String) {
        if (sound == "sound_off") return
        lastPlayed = sound
        val audio = App.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Any other name, built-in sound names included, gets the standard keypress effect.
        val effect = when (sound) {
            "sound_space" -> AudioManager.FX_KEYPRESS_SPACEBAR
            "sound_delete" -> AudioManager.FX_KEYPRESS_DELETE
            "sound_return" -> AudioManager.FX_KEYPRESS_RETURN
            else -> AudioManager.FX_KEYPRESS_STANDARD
        }
        audio.playSoundEffect(effect)
    }

    /** Plays [sound] (an applied DIY theme's), else the applied key sound (SoundPrefs): its downloaded file, else the built-in sound of that name. */
    fun playKeySound(sound: String? = null) {
        val name = sound ?: SoundPrefs.getSoundName("Sound Off")
        if (name == null || name == "Sound Off") return
        val file = SoundDownloader.instance().getDownloadTarget(Sound(name = name))
        if (!file.isFile) return play(name)
        // The player is rebuilt only when the file changes, so repeated presses reuse the prepared
        // one; a failed prepare leaves it null and nothing plays.
        if (file.path != playerPath) {
            player?.release()
            playerPath = file.path
            player = runCatching { MediaPlayer().apply { setDataSource(file.path); prepare() } }.getOrNull()
        }
        // Rewinding first makes a quick second press replay from the start.
        player?.run { seekTo(0); start() }
    }

    companion object {
        private val instance = SoundManager()

        @JvmStatic fun getInstance() = instance
    }
}
