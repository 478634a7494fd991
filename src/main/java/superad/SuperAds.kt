/*
 * Declares three ad placements by id: one TryoutBanner subclass and two PageType objects.
 */
package superad

import ad.PageType
import commonad.TryoutBanner

object SuperBannerAd : TryoutBanner() {
    override val oid = "super_banner"
}

object SuperEnterAd : PageType {
    override val oid = "super_enter"
}

object SuperExitAd : PageType {
    override val oid = "super_exit"
}
