/*
 * Declares the puzzle pages' ad placements as objects that carry only their placement id. Banners
 * implement AdBanner, full-screen ads implement PageType, and the unlock reward ad also sets
 * rewarded.
 */
package placement

import ad.AdBanner
import ad.PageType

/** Ad placements of the puzzle editor and its result page. */
object AdPlacements {
    val banner = object : AdBanner {
        override val oid = "puzzle_result_banner"
    }
}

object EnterPageAd : PageType {
    override val oid = "puzzle_enter_interstitial"
}

object ExitPageAd : PageType {
    override val oid = "puzzle_exit_interstitial"
}

object PageInterstitialAd : PageType {
    override val oid = "puzzle_page_interstitial"
}

object PageBannerAd : AdBanner {
    override val oid = "puzzle_page_banner"
}

object UnlockBannerAd : AdBanner {
    override val oid = "puzzle_unlock_banner"
}

object UnlockRewardAd : PageType {
    override val oid = "puzzle_unlock_reward"
    override val rewarded = true
}
