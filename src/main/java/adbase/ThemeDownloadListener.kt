package adbase

/** Listener of the rewarded unlock ad; isRewarded tells whether the last show earned the reward. */
open class ThemeDownloadListener {
    var isRewarded = false
        private set

    open fun onAdLoaded(oid: String) {}
    open fun onAdLoadFailed(oid: String) {}
    open fun onAdShown(oid: String) {
        isRewarded = false
    }

    open fun onAdRewarded(oid: String) {
        isRewarded = true
    }

    open fun onAdClosed(oid: String) {}
}
