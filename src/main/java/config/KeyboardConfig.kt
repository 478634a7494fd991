package config

/** Whether the keyboard's settings module is ready for com.bralerix.ui.SettingsActivity. */
object KeyboardConfig {
    @JvmStatic
    var loaded: Boolean = true

    fun isLoaded(): Boolean = loaded
}
