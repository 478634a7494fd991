/*
 * Loads an AppLovin MAX native ad for one ad unit, with the layout chosen by the unit's style.
 * loadAd turns the style into view options and fails at once if there are none. It then builds a
 * view binder from the options' view ids and creates the ad view and loader on the application
 * context. The loader gets a NativeAdListener built from itself and this unit, so whatever happens
 * after loadAd is handled there.
 */
package ads.nativead

import adlistener.AdUnitListener
import android.app.Activity
import android.util.Log
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.kk.adpack.config.AdUnit
import logging.AdLog
import nativestyle.NativeAdStyles

class MaxNativeAdUnit(
    oid: String,
    adUnit: AdUnit,
    adUnitListener: AdUnitListener
) : BaseAdUnit(oid, adUnit, adUnitListener) {

    override fun loadAd(activity: Activity) {
        val style = adUnit.style
        val adStyle = style.toString()
        val optionsByStyle = NativeAdStyles.optionsByStyle
        // Unknown styles fall back to the default "200" layout options
        val nativeAdOptions = optionsByStyle[if (optionsByStyle.containsKey(adStyle)) adStyle else "200"]
        if (AdLog.enabled) {
            Log.i(AdLog.tag, "MAXNativeLoader oid = $oid , adStyle: $style")
        }
        // This is null only when neither the style nor "200" has options, and then no loader is
        // created.
        if (nativeAdOptions == null) {
            notifyLoadFailed("Max: $oid, options must be configured")
            return
        }
        val viewBinding = nativeAdOptions.viewBinding
        val binder = MaxNativeAdViewBinder.Builder(viewBinding.layoutId)
            .setTitleTextViewId(viewBinding.titleTextViewId)
            .setBodyTextViewId(viewBinding.bodyTextViewId)
            .setIconImageViewId(viewBinding.iconImageViewId)
            .setMediaContentViewGroupId(viewBinding.mediaContentViewGroupId)
            .setCallToActionButtonId(viewBinding.callToActionButtonId)
            .setAdvertiserTextViewId(viewBinding.advertiserTextViewId)
            .setOptionsContentViewGroupId(viewBinding.optionsContentViewGroupId)
            .build()

        // Both the view and the loader take the application context, so neither is given the
        // activity itself.
        val mediaView =
            MaxNativeAdView(binder, activity.applicationContext)
        // adUnit.value is passed to the SDK as the MAX ad unit id.
        val adLoader = MaxNativeAdLoader(adUnit.value, activity.applicationContext)
        adLoader.setNativeAdListener(NativeAdListener(adLoader, this))
        adLoader.loadAd(mediaView)
    }
}
