package splash

import android.app.Activity
import splashad.SplashAds

/** Loads the splash ad ahead of the next start. */
object SplashAd {
    fun preload(activity: Activity) = SplashAds.splashAd.load(activity)
}
