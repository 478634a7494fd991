package soundmodel

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralerix.plugin.manager.App
import com.kika.kikaguide.moduleBussiness.sound.model.Sound
import download.DownloadTask
import sound.SoundPrefs
import sound.SoundDownloader

/** State of the sound detail page: icon, play, share, download of remote sounds, apply. */
class SoundDetailViewModel : ViewModel() {
    var sound: Sound? = null
    /** Name of the keyboard sound in use. */
    var soundName: String? = null

    val iconDrawable = MutableLiveData<Drawable?>()
    val drawable: LiveData<Drawable?> = iconDrawable
    val previewUrl = MutableLiveData<String?>()
    val previewImage: LiveData<String?> = previewUrl
    val playVisible = MutableLiveData<Boolean>()
    val playEnabled: LiveData<Boolean> = playVisible
    val loadError = MutableLiveData<Boolean>()
    val dataError: LiveData<Boolean> = loadError
    val downloadProgress = MutableLiveData<Int>()
    val soundState = MutableLiveData<SoundState>()
    val exitEvent = MutableLiveData<Boolean>()
    private var player: MediaPlayer? = null

    /** The name this sound is stored under once applied; the theme's own sound is "Theme.Sound". */
    private val Sound.appliedName get() = if (type == 4) "Theme.Sound" else name ?: key ?: "Default"

    fun initPreview() {
        val sound = sound ?: return
        soundState.value = when {
            // A remote sound that is not on disk yet offers its Download button.
            sound.type == 5 && !SoundDownloader.instance().isDownloaded(sound) -> SoundState.DOWNLOADED
            sound.appliedName == soundName -> SoundState.SOUND_ON
            else -> SoundState.ANOTHER_SOUND_ON
        }
    }

    fun buildReportExtra(intent: Intent): Map<String, String?> = mapOf(
        "key" to sound?.key, "name" to sound?.name, "type" to sound?.type?.toString(),
        "source" to intent.getStringExtra("key_source")
    )

    /** Plays a downloaded sound pack; a built-in sound plays the key click. */
    fun onPlayClicked() {
        val sound = sound ?: return
        val file = SoundDownloader.instance().getDownloadTarget(sound)
        if (!file.isFile) {
            val audio = App.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audio.playSoundEffect(AudioManager.FX_KEY_CLICK)
            return
        }
        player?.release()
        player = runCatching {
            MediaPlayer().apply { setDataSource(file.path); prepare(); start() }
        }.getOrNull()
    }

    fun onShareImageClicked() {
        val sound = sound ?: return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, listOfNotNull(sound.name, sound.preview?.ifBlank { null }).joinToString("\n"))
        App.getContext().startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun setDownloadedMode() {
        downloadProgress.value = 0
        soundState.value = SoundState.DOWNLOADING
    }

    fun downloadSound() {
        val sound = sound ?: return
        // The download started when the page opened may have finished already.
        if (SoundDownloader.instance().isDownloaded(sound)) {
            downloadProgress.value = 100
            playVisible.value = true
            return initPreview()
        }
        sound.isDownloading = true
        DownloadTask().apply {
            url = sound.download_url
            target = SoundDownloader.instance().getDownloadTarget(sound)
            progress = { downloadProgress.value = it }
            listener = { _, _, isSuccess ->
                sound.isDownloading = false
                if (isSuccess) playVisible.value = true else loadError.value = true
                initPreview()
            }
            start()
        }
    }

    /** Makes this the keyboard's sound, then leaves for the try-out page. */
    fun onApplied() {
        val sound = sound ?: return
        soundName = sound.appliedName
        SoundPrefs.setSoundName(sound.appliedName)
        soundState.value = SoundState.SOUND_ON
        exitEvent.value = true
    }

    override fun onCleared() {
        player?.release()
    }
}
