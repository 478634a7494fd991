/*
 * Forwards one MAX native loader's callbacks to a BaseAdUnit, which records the ad view and tells
 * its AdUnitListener; the unit's own oid stands in for the MAX ad unit id each callback receives.
 */
package ads.nativead

import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView

/** Reports the MAX native-ad callbacks of one loader to its unit. */
class NativeAdListener(loader: MaxNativeAdLoader, private val unit: BaseAdUnit) : MaxNativeAdListener() {
    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, adUnitId: String) = unit.notifyLoaded(nativeAdView)
    override fun onNativeAdLoadFailed(adUnitId: String, message: String) = unit.notifyLoadFailed(message)
    override fun onNativeAdClicked(adUnitId: String) = unit.notifyClicked()
}
