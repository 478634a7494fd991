package com.facebook.internal

import android.content.res.Resources
import com.ikeyboard.theme.galaxy.rainbow.R

/** Debug flag and the app's built-in wallpaper image. */
object t_2 {
    @JvmField
    var f = false

    /** The built-in wallpaper, as a Glide model (drawable resource id). */
    @JvmStatic
    fun i0(res: Resources): Any = R.drawable.default_wallpaper
}
