package banner

import ad.AdBanner

/** Banner of the DIY preview panel. */
object AdBannerProvider {
    val banner = object : AdBanner {
        override val oid = "diy_preview_banner"
    }
}
