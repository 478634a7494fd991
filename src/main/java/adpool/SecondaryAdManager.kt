package adpool

import ad.PageType

/** Secondary interstitial of the theme detail page, preloaded on every resume. */
object SecondaryAdManager : PageType {
    override val oid = "theme_detail_secondary"
    fun loadAd(activity: android.app.Activity) = load(activity)
}
