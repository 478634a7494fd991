package utils

import com.ikeyboard.theme.galaxy.rainbow.R

/** The six backgrounds that sticker-recommendation rows cycle through. */
object StickerBackgrounds {
    private val backgrounds = intArrayOf(
        R.drawable.sticker_bg_1, R.drawable.sticker_bg_2, R.drawable.sticker_bg_3,
        R.drawable.sticker_bg_4, R.drawable.sticker_bg_5, R.drawable.sticker_bg_6
    )

    operator fun get(index: Int): Int = backgrounds[index]
}
