package packageconfig

import config.TTFConfig

/** A downloaded theme pack. */
class PackageConfig(val packageName: String?) : TTFConfig() {
    override val id get() = packageName
}
