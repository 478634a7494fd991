package helper

import config.ThemeManager

/** Keeps the DIY creator's list of base themes in step with downloads. */
class DiyHelper private constructor() {
    var baseThemes: List<String> = emptyList()
        private set

    fun onThemeDownloaded() {
        baseThemes = ThemeManager.Holder.instance.downloadedPackages()
    }

    object Holder {
        @JvmField
        val INSTANCE = DiyHelper()
    }
}
