package contenttype

/** Content types of a theme pack, by key. */
enum class WallpaperType(val key: String) { WALLPAPER("wallpaper") }
