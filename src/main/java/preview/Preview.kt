package preview

import android.app.Activity
import ad.AdBanner
import ad.PageType
import admanager.AdManager

/** View side of the unlock/download sheet. */
interface PreviewCallback {
    fun showLoading()
    fun showDownloadButton()
    fun updateProgress(progress: Int)
    fun showSuccess()
    fun startLoading() = showLoading()
}

/** Reward-ad helper of a host: listeners and show by the host's placement id. */
class PageHelper(private val oid: String, private val host: PreviewHost) {
    fun addListener(listener: AdManager.Listener) = AdManager.addListener(oid, listener)

    fun removeListener(listener: AdManager.Listener) = AdManager.removeListener(oid, listener)

    /** Shows the rewarded ad; its reward unlocks the host's item. */
    fun showAd(activity: Activity) {
        val listener = object : AdManager.Listener {
            override fun onAdRewarded(oid: String) = host.onUnlocked()
            override fun onAdClosed(oid: String) = AdManager.removeListener(oid, this)
        }
        AdManager.addListener(oid, listener)
        if (!AdManager.show(activity, oid, rewarded = true)) AdManager.removeListener(oid, listener)
    }
}

/** Owner of an unlockable item that drives the unlock sheet: ads, title, load/download, confirm/unlocked. */
interface PreviewHost {
    val bannerAdConfig: AdBanner? get() = null
    val adConfig: PageType? get() = null
    val unlockTitle: String get() = ""

    fun pageHelper(): PageHelper? = adConfig?.let { PageHelper(it.oid, this) }
    fun adBanner(): AdBanner? = bannerAdConfig
    /** The apply action shown after the unlock: confirms by default. */
    fun pageType(): Opener? = Opener { onConfirm() }
    fun setCallback(callback: PreviewCallback?) {
        callback?.let { setListener(it) }
    }
    fun setListener(createCallback: PreviewCallback) {}
    fun label(): CharSequence? = unlockTitle
    fun load() {
        (this as? Activity)?.let { adConfig?.load(it) }
    }
    fun download() = onConfirm()
    fun onConfirm() {}
    fun onTitleInput(title: String) {}
    fun onUnlocked() {}

    fun interface Opener {
        fun open(activity: Activity)
    }
}
