package adloader

import admanager.AdManager
import android.app.Activity

/** Native ad of the theme-pack screen. */
object NativeAdLoader {
    fun preload(activity: Activity) = AdManager.load(activity, "theme_pack_native")
}

/** Banner of the theme-pack screen. */
object BannerAdLoader {
    fun preload(activity: Activity) = AdManager.load(activity, "theme_pack_banner")
}
