/*
 * Two interstitial ad preloaders, told apart only by the placement oid each reports.
 */
package interstitial

import app.preload.AdPreloader

object HomeInterstitialAd : AdPreloader {
    override val oid = "home_interstitial"
}

object ApplyInterstitialAd : AdPreloader {
    override val oid = "apply_interstitial"
}
