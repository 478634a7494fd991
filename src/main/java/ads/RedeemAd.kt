package ads

import app.preload.AdPreloader

/** The ad of the redeem (exit) dialog. */
object RedeemAd : AdPreloader {
    override val oid = "redeem"
}
