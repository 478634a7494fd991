package com.bralerix.data.model

import com.bralerix.data.model.wallpaper.Wallpaper

/** The "wallpaper applied" row of the maker feed. */
class ApplySucceedItem : Item()

/** The built-in wallpaper row of the maker feed. */
class InternalWallpaperItem : Item()

/** A wallpaper grid cell. */
class WallpaperItem(val wallpaper: Wallpaper) : Item()
