/*
 * Two home-tab ad placements that differ only in their oid.
 */
package app.preload.extra

import app.preload.AdPreloader

object FirstExtraPreloader : AdPreloader {
    override val oid = "home_extra_1"
}

object SecondExtraPreloader : AdPreloader {
    override val oid = "home_extra_2"
}
