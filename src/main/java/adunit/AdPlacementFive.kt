/*
 * Starts loading the "diy_finish_5" ad unless it is already loading or loaded.
 */
package adunit

import admanager.AdManager
import android.app.Activity

object AdPlacementFive {
    fun preloadAd(activity: Activity) = AdManager.load(activity, "diy_finish_5")
}
