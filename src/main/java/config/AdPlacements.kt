package config

import ad.AdBanner

/** Ad placements of the set-wallpaper dialog. */
object AdPlacements {
    val wallpaperSetAd = object : AdBanner {
        override val oid = "wallpaper_set_banner"
    }
}
