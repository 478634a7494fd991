/*
 * Declares the callbacks of one ad placement's life cycle, plus two static helpers that only write
 * a failure or an event to the Android log under the tag "AdListener".
 */
package adlistener

import adinfo.AdInfo
import android.util.Log

/** Life-cycle callbacks of one ad placement. */
interface AdListener {
    fun onAdRequested(adId: String)
    fun onAdShowed(adId: String)
    fun onAdFailed(adId: String, error: String?)
    fun onAdClosed(adId: String)
    fun onAdEvent(adId: String?, error: String?)
    fun onAdClicked(adId: String)
    fun onAdLoaded(adId: String)
    fun onAdInfo(adInfo: AdInfo?)

    companion object {
        fun reportFailed(adId: String, error: String?) {
            Log.w("AdListener", "ad $adId failed: $error")
        }

        fun reportEvent(adId: String?, error: String?) {
            // Logged at info level, while failures go out as warnings.
            Log.i("AdListener", "ad $adId event: $error")
        }
    }
}
