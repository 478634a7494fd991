package commonad

import ad.AdBanner
import ad.PageType
import android.app.Activity
import android.view.ViewGroup

/** A banner placement that the tryout page attaches to its ad container. */
abstract class TryoutBanner : AdBanner {
    fun attach(container: ViewGroup, activity: Activity) {
        load(activity)
        show(container, activity)
    }
}

object CommonBannerAd : TryoutBanner() {
    override val oid = "common_banner"
}

object CommonEnterAd : PageType {
    override val oid = "common_enter"
}

object CommonExitAd : PageType {
    override val oid = "common_exit"
}
