package adplacement

import ad.AdBanner
import ad.PageType

/** Placements of the sound detail page. */
object AdRegistry {
    val bannerAd = object : AdBanner {
        override val oid = "sound_detail_banner"
    }
}

/** Exit interstitial of the sound detail page (back / close). */
object SoundExitAd : PageType {
    override val oid = "sound_detail_exit"
}

/** Interstitial shown when the sound detail page opens. */
object DownloadSoundAd : PageType {
    override val oid = "sound_detail_enter"
}

/** Interstitial preloaded on each resume of the sound detail page. */
object SoundAd : PageType {
    override val oid = "sound_detail_interstitial"
}
