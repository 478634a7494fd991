// Stand-in for the maker's gravity live-wallpaper module: draws the chosen image plainly.
package com.wallo.gwp

class GravityWallpaperService : com.kk.wallpaper.pack.PlainImageWallpaperService()
