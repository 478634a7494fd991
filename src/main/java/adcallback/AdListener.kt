package adcallback

import admodel.LoadedAd

/** Callbacks of one ad placement (oid = placement id). */
interface AdListener {
    fun onAdLoaded(oid: String)
    fun onAdLoadFailed(oid: String)
    fun onAdClicked(oid: String)
    fun onAdShown(oid: String)
    fun onAdClosed(oid: String)
    fun onAdReceived(ad: LoadedAd?)
}
