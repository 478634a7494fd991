// Stand-in for the maker's video live-wallpaper module: draws the chosen image plainly.
package com.wallo.videowallpaper

class VideoWallpaperService : com.kk.wallpaper.pack.PlainImageWallpaperService()
