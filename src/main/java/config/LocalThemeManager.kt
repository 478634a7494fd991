package config

/** The locally downloaded theme packs. */
class LocalThemeManager private constructor() {
    var packages: List<String> = emptyList()
        private set

    /** Rereads the downloaded packs after a download finished. */
    fun reload() {
        packages = ThemeManager.Holder.instance.downloadedPackages()
    }

    object Holder {
        val instance = LocalThemeManager()
    }
}
