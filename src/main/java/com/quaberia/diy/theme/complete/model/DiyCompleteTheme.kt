package com.quaberia.diy.theme.complete.model

import android.graphics.Bitmap
import com.bralerix.model.CustomTheme2
import com.bralerix.plugin.track.TrackSpec

/**
 * A DIY theme handed from the creator to the save pages. [unlockedTypes] lists, comma-separated,
 * the parts that are free or unlocked: "0" background, "1" key borders, "2" text and font,
 * "3" sound, "4" key effect.
 */
class DiyCompleteTheme(var theme: CustomTheme2? = CustomTheme2()) {
    var track: TrackSpec? = null
    var unlockedTypes: String? = null
    var imageBitmap: Bitmap? = null
    var adjustImageBitmap: Bitmap? = null
    var defaultImageBitmap: Bitmap? = null
    var hasCustomBackground = false
    var isCurrentTheme = false
    var buttonThumbUrl = ""
}
