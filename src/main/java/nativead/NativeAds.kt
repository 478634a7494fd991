/*
 * Four native-ad preloaders, one per placement, that differ only in the oid each reports.
 */
package nativead

import app.preload.AdPreloader

object HomeNativeAd : AdPreloader {
    override val oid = "home_native"
}

object DetailNativeAd : AdPreloader {
    override val oid = "detail_native"
}

object TryoutNativeAd : AdPreloader {
    override val oid = "tryout_native"
}

object ExitNativeAd : AdPreloader {
    override val oid = "exit_native"
}
