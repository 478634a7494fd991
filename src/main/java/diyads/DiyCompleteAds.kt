package diyads

import admanager.AdManager as Ads
import android.app.Activity
import android.view.ViewGroup
import com.ikeyboard.theme.galaxy.rainbow.R
import adlistener.AdStateListener

/** Banner of the DIY complete page. */
object AdManager {
    private const val OID = "diy_complete_banner"
    fun showBanner(container: ViewGroup, activity: Activity) = Ads.showBanner(container, OID)
    fun loadAd(activity: Activity) = Ads.load(activity, OID)
}

/** Rewarded ad that unlocks one DIY part on the complete page. */
object AdManager2 {
    const val OID = "diy_complete_reward"
    fun showAd(activity: Activity) = Ads.show(activity, OID, true)
    fun addListener(l: AdStateListener) = Ads.addListener(OID, l)
    fun removeListener(l: AdStateListener) = Ads.removeListener(OID, l)
    fun loadAd(activity: Activity) = Ads.load(activity, OID)
}

object AdPlacementOne {
    fun loadAd(activity: Activity) = Ads.load(activity, "diy_complete_1")
}

object AdPlacementTwo {
    fun loadAd(activity: Activity) = Ads.load(activity, "diy_complete_2")
}

object AdPlacementFour {
    fun loadAd(activity: Activity) = Ads.load(activity, "diy_complete_4")
}

/** Second banner of the complete page, in the page's ad container. */
object BannerAdManager {
    private const val OID = "diy_complete_banner2"
    fun showAd(activity: Activity) {
        activity.findViewById<ViewGroup>(R.id.adContainer)?.let { Ads.showBanner(it, OID) }
    }
    fun loadAd(activity: Activity) = Ads.load(activity, OID)
}
