package ui

import ad.AdBanner
import ad.PageType

/** Banner of the britenix preview popup. */
object AdManager {
    object Preview : AdBanner {
        override val oid = "britenix_preview_banner"
    }
}

object AdRegistry {
    /** Banner shown in the unlock sheet of the britenix popup. */
    object UnlockSheet : AdBanner {
        override val oid = "britenix_unlock_sheet_banner"
    }
}

object BannerAds {
    object Detail : AdBanner {
        override val oid = "britenix_detail_banner"
        fun attach(container: android.view.ViewGroup?, activity: android.app.Activity) {
            container?.let { show(it, activity) }
        }
    }
}

/** Interstitials shown when the britenix popup opens, by group type. */
enum class BritenixAdTypes(override val oid: String) : PageType {
    Britenix("britenix_preview_britenix"), TextArt("britenix_preview_textart"), Quote("britenix_preview_quote")
}

/** "Function unlock" interstitials of the detail page, shown at most once a day, by group type. */
enum class FunctionUnlockAds(override val oid: String) : PageType {
    Britenix("function_unlock_britenix"), TextArt("function_unlock_textart"), Quote("function_unlock_quote");

    fun isAdLoaded() = admanager.AdManager.isLoaded(oid)
}

object ExitAds {
    object Detail : PageType { override val oid = "britenix_detail_exit" }
    object Preview : PageType { override val oid = "britenix_preview_exit" }
}

object InterstitialAds {
    object Detail : PageType { override val oid = "britenix_detail_interstitial" }
}

object NativeAds {
    object Detail : PageType { override val oid = "britenix_detail_native" }
}

object PreloadAds {
    object Preview : PageType { override val oid = "britenix_preview_interstitial" }
}

/** Rewarded ads that unlock a britenix group. */
object RewardAds {
    object Detail : PageType {
        override val oid = "britenix_detail_reward"
        override val rewarded = true
    }

    object Unlock : PageType {
        override val oid = "britenix_unlock_reward"
        override val rewarded = true
    }
}
