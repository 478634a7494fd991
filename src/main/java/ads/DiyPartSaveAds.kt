/*
 * Preloads the DIY part-save page's placements through admanager.AdManager, imported as Ads and
 * distinct from the AdManager class below. Each subclass fixes one placement id and exists as a
 * single companion instance; only the banner one can also show. ThemeDownloadListener turns reward
 * and load-failure callbacks into complete and failed calls.
 */
package ads

import admanager.AdManager as Ads
import android.app.Activity
import com.bralerix.plugin.ad.AdContainerView

/** A placement of the DIY part-save page, preloaded on each resume. */
open class DiyPartPlacement(private val oid: String) {
    /**
     * Does nothing when the placement is already loading or loaded, because Ads.load returns early
     * in those states.
     */
    fun loadAd(activity: Activity) = Ads.load(activity, oid)
}

class AdManager private constructor() : DiyPartPlacement("diy_part_banner") {
    /**
     * Uses the same id given to the superclass, so it shows the placement that loadAd requests.
     */
    fun showBanner(container: AdContainerView, activity: Activity) = Ads.showBanner(container, "diy_part_banner")

    companion object {
        val instance = AdManager()
    }
}

class AdManager2 private constructor() : DiyPartPlacement("diy_part_2") {
    companion object {
        val INSTANCE = AdManager2()
    }
}

class AdPlacementOne private constructor() : DiyPartPlacement("diy_part_1") {
    companion object {
        val instance = AdPlacementOne()
    }
}

class AdPlacementTwo private constructor() : DiyPartPlacement("diy_part_3") {
    companion object {
        val instance = AdPlacementTwo()
    }
}

class AdPlacementFour private constructor() : DiyPartPlacement("diy_part_4") {
    companion object {
        val instance = AdPlacementFour()
    }
}

/** Callbacks of the DIY unlock ad: complete = the reward was earned, failed = it could not load. */
open class ThemeDownloadListener : Ads.Listener {
    open fun onDownloadComplete(oid: String) {}

    open fun onDownloadFailed(oid: String) {}

    override fun onAdRewarded(oid: String) = onDownloadComplete(oid)

    override fun onAdLoadFailed(oid: String, message: String) = onDownloadFailed(oid)
}
