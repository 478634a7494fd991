package ad

import android.app.Activity
import android.view.ViewGroup
import admanager.AdManager

/** A full-screen (interstitial or rewarded) ad placement of a page. */
interface PageType {
    val oid: String
    val rewarded: Boolean get() = false
    fun load(activity: Activity) = AdManager.load(activity, oid)
    fun show(activity: Activity) { AdManager.show(activity, oid, rewarded) }
    fun open(activity: Activity) = show(activity)
}

/** A banner ad placement. */
interface AdBanner {
    val oid: String
    fun load(activity: Activity) = AdManager.load(activity, oid)
    fun show(container: ViewGroup, activity: Activity) = AdManager.showBanner(container, oid)
}
