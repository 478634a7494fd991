package adlistener

import admanager.AdManager

/** Listener of the DIY unlock ad; [isRewarded] is set before onAdClosed when the reward was earned. */
open class AdStateListener : AdManager.Listener {
    var isRewarded = false

    open fun onLoadFailed(oid: String, errorMsg: String) {}

    override fun onAdLoadFailed(oid: String, message: String) = onLoadFailed(oid, message)

    override fun onAdShown(oid: String) {
        isRewarded = false
    }

    override fun onAdRewarded(oid: String) {
        isRewarded = true
    }

    override fun onAdClosed(oid: String) {}

    override fun onAdLoaded(oid: String) {}
}
