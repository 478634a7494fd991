package config

import android.content.res.Resources
import com.ikeyboard.theme.galaxy.rainbow.R

/** Debug flag and the app's built-in wallpaper image. */
object AppConfig {
    @JvmField
    var debug = false

    /** The built-in wallpaper, as a Glide model (drawable resource id). */
    @JvmStatic
    fun defaultWallpaper(res: Resources): Any = R.drawable.default_wallpaper
}
