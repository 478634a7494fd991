package theme

/**
 * The keyboard's former name of the theme registry. Its holder hands out config.ThemeManager, the
 * one registry of the app and the keyboard (custom, local, asset and downloaded themes and the
 * colours of the one applied).
 */
class ThemeManager private constructor() {
    object Holder {
        @JvmField
        val INSTANCE = config.ThemeManager.Holder.INSTANCE
    }
}
