// Stand-in for the maker's parallax live-wallpaper module: draws the chosen image plainly.
package com.kk.parallax.wallpaper

class ParallaxWallpaperService : com.kk.wallpaper.pack.PlainImageWallpaperService()
