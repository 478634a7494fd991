/*
 * The home page ad placement, preloaded through AdPreloader under oid home_page.
 */
package app.preload.home

import app.preload.AdPreloader

object HomePagePreloader : AdPreloader {
    override val oid = "home_page"
}
