/*
 * Holds the views of the sound detail screen as Java-visible fields: the ad slot, the action and
 * download-mode frames, several images, two progress bars and three texts. It does no lookup
 * itself. Each view arrives through the constructor already found.
 */
package binding

import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.bralerix.plugin.ad.AdContainerView

/** Binding of activity_sound_detail; SoundDetailActivity.inflateBinding builds it. */
class SoundDetailBinding(
    private val rootView: ConstraintLayout,
    @JvmField val adContainer: AdContainerView,
    @JvmField val flAction: FrameLayout,
    @JvmField val flDownloadMode: FrameLayout,
    @JvmField val ivClose: AppCompatImageView,
    @JvmField val ivDownloadComplete: AppCompatImageView,
    @JvmField val ivShare: AppCompatImageView,
    @JvmField val ivSoundIcon: AppCompatImageView,
    @JvmField val ivSoundPlay: AppCompatImageView,
    @JvmField val pbDownloadPercent: ProgressBar,
    @JvmField val progressIndicator: ProgressBar,
    @JvmField val tvApply: AppCompatTextView,
    @JvmField val tvDownload: AppCompatTextView,
    @JvmField val tvDownloadPercent: AppCompatTextView,
) : ViewBinding {
    /**
     * Narrows the return type to ConstraintLayout, so callers get the root without a cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
