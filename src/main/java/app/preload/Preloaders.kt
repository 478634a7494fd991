package app.preload

import ad.PageType
import android.app.Activity

/** An ad placement that the home tab loads ahead of its use. */
interface AdPreloader : PageType {
    fun preload(activity: Activity) = load(activity)
}
