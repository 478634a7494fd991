package placement

import admanager.AdManager as Ads
import ads.ThemeDownloadListener
import android.app.Activity
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.ikeyboard.theme.galaxy.rainbow.R

/** Placement of the DIY preview panel. */
object AdPlacement {
    fun loadAd(activity: FragmentActivity) = Ads.load(activity, "diy_preview")
}

/** Full-screen ad shown when the DIY finish page closes. */
object AdPlacementTwo {
    private const val OID = "diy_finish_close"
    fun showAd(activity: Activity) = Ads.show(activity, OID)
    fun preloadAd(activity: Activity) = Ads.load(activity, OID)
}

object AdPlacementThree {
    fun showBanner(container: ViewGroup, activity: Activity) = Ads.showBanner(container, "diy_finish_banner")
}

object AdPlacementFour {
    fun preloadAd(activity: Activity) = Ads.load(activity, "diy_finish_4")
}

/** Second banner of the finish page, in its ad container. */
object BannerAdManager {
    fun showAd(activity: Activity) {
        activity.findViewById<ViewGroup>(R.id.adContainer)?.let { Ads.showBanner(it, "diy_finish_banner2") }
    }
}

/** The rewarded ad that unlocks a DIY theme on the finish page. */
object PurchaseManager {
    const val placementId = "diy_finish_unlock"

    fun addAdListener(l: ThemeDownloadListener) = Ads.addListener(placementId, l)
    fun removeAdListener(l: ThemeDownloadListener) = Ads.removeListener(placementId, l)
    fun loadAd(activity: Activity, extra: Any?) = Ads.load(activity, placementId)
    fun isAdReady() = Ads.isLoaded(placementId)
    fun showAd(activity: Activity) = Ads.show(activity, placementId, true)
}
