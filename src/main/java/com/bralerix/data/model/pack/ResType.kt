package com.bralerix.data.model.pack

/** Resource types of a theme pack, with their keys. */
enum class ResType(val value: String) {
    KEYBOARD("keyboard"), WALLPAPER("wallpaper"), COOL_FONT("cool_font")
}
