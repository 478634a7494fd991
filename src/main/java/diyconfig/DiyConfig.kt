package diyconfig

import config.TTFConfig

/** A theme the user made in the DIY creator. */
class DiyConfig(val name: String) : TTFConfig() {
    override val id get() = name
}
