package ads.nativead

import adlistener.AdUnitListener
import android.app.Activity
import com.kk.adpack.config.AdUnit

/** Common ad-unit state; forwards load, failure and click to the AdUnitListener. */
abstract class BaseAdUnit(val oid: String, val adUnit: AdUnit, private val adUnitListener: AdUnitListener) {
    /** The view of the last loaded ad, if any. */
    var adView: android.view.View? = null

    abstract fun loadAd(activity: Activity)

    fun notifyLoaded(view: android.view.View?) {
        adView = view
        adUnitListener.onAdLoaded(oid)
    }

    fun notifyLoadFailed(message: String) = adUnitListener.onAdLoadFailed(oid, message)

    fun notifyClicked() = adUnitListener.onAdClicked(oid)
}
