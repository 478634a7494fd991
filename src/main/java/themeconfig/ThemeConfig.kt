package themeconfig

import config.TTFConfig

/** A built-in or online theme, by name. */
class ThemeConfig(val name: String) : TTFConfig() {
    override val id get() = name
}
