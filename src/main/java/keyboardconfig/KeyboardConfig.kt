package keyboardconfig

import config.TTFConfig

/** A theme shipped as its own apk. */
class KeyboardConfig(val packageName: String) : TTFConfig() {
    override val id get() = packageName
}
