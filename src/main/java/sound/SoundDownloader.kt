package sound

import com.bralerix.plugin.manager.App
import com.kika.kikaguide.moduleBussiness.sound.model.Sound
import java.io.File

/** Where the downloaded sound packs of remote (type 5) sounds live, under the name an applied sound is stored by. */
class SoundDownloader private constructor() {

    fun getDownloadTarget(sound: Sound): File =
        File(File(App.getContext().filesDir, "sounds"), "${sound.name ?: sound.key}.sound")

    fun isDownloaded(sound: Sound?): Boolean = sound != null && getDownloadTarget(sound).isFile

    companion object {
        private val instance = SoundDownloader()

        @JvmStatic
        fun instance() = instance
    }
}
