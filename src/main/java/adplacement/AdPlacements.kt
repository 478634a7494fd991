package adplacement

import ad.PageType
import android.app.Activity

/** Interstitial of the sound list, shown each time the list becomes visible (loaded on the first). */
object AdPlacement : PageType {
    override val oid = "sound_list_interstitial"
}

/** The sound detail page's full-screen ads, preloaded together from the sound list. */
object AdPlacementSet : PageType {
    override val oid = "sound_list_set"
    override fun show(activity: Activity) {
        DownloadSoundAd.load(activity)
        SoundExitAd.load(activity)
    }
}
