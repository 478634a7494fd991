package app.soundlist

import android.content.Intent
import com.bralerix.sound.ui.SoundDetailActivity
import com.kika.kikaguide.moduleBussiness.sound.model.Sound

/** A tap on a sound cell opens its detail page. */
class SoundItemClick(val fragment: SoundListFragment) : (Sound) -> Unit {
    override fun invoke(sound: Sound) {
        fragment.startActivity(Intent(fragment.requireContext(), SoundDetailActivity::class.java).putExtra("key_sound", sound))
    }
}

/** The "more" cell loads the next page of sounds. */
class SoundItemMoreClick(val fragment: SoundListFragment) : () -> Unit {
    override fun invoke() = fragment.viewModel.loadMore()
}
