package splash

import android.app.Activity
import splashad.WallpaperDetailViewModel

/** Loads the splash ad ahead of the next start. */
object SplashAd {
    fun preload(activity: Activity) = WallpaperDetailViewModel.splashAd.load(activity)
}
