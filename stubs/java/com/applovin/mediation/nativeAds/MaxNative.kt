// Stand-in for the AppLovin MAX native-ad classes that the app calls: every request fills, and
// the ad view shows a plain placeholder ("Ad") in the binder's title view.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.kk.adpack.AdPack

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, adUnitId: String) {}
    open fun onNativeAdLoadFailed(adUnitId: String, message: String) {}
    open fun onNativeAdClicked(adUnitId: String) {}
}

class MaxNativeAdViewBinder private constructor(val layoutId: Int, val titleTextViewId: Int) {
    class Builder(private val layoutId: Int) {
        private var titleId = 0
        fun setTitleTextViewId(id: Int) = apply { titleId = id }
        /**
         * The body, icon, media, call-to-action, advertiser and options ids are ignored here,
         * unlike AppLovin, which fills those views. Only the title id is kept.
         */
        fun setBodyTextViewId(id: Int) = this
        fun setIconImageViewId(id: Int) = this
        fun setMediaContentViewGroupId(id: Int) = this
        fun setCallToActionButtonId(id: Int) = this
        fun setAdvertiserTextViewId(id: Int) = this
        fun setOptionsContentViewGroupId(id: Int) = this
        fun build() = MaxNativeAdViewBinder(layoutId, titleId)
    }
}

class MaxNativeAdView(val binder: MaxNativeAdViewBinder, context: Context) : FrameLayout(context) {
    init {
        if (binder.layoutId != 0) LayoutInflater.from(context).inflate(binder.layoutId, this, true)
    }

    internal fun render() {
        (findViewById<TextView?>(binder.titleTextViewId))?.text = "Ad"
    }
}

class MaxNativeAdLoader(private val adUnitId: String, context: Context) {
    private var listener: MaxNativeAdListener? = null

    fun setNativeAdListener(listener: MaxNativeAdListener) {
        this.listener = listener
    }

    /**
     * Every load succeeds through AdPack here, so onNativeAdLoadFailed is never called, unlike
     * AppLovin, where a request can fail.
     */
    fun loadAd(view: MaxNativeAdView) {
        AdPack.load(adUnitId, object : AdPack.Callback {
            override fun onLoaded(unitId: String) {
                view.render()
                listener?.onNativeAdLoaded(view, unitId)
            }
        })
    }
}
