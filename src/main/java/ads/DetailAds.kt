package ads

import ad.PageType
import adbase.ThemeDownloadListener
import adcallback.AdListener
import admanager.AdManager
import admodel.LoadedAd
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

/** Exit interstitial of the theme detail page. */
object InterstitialAdManager : PageType {
    override val oid = "theme_detail_exit"
    fun loadAd(activity: Activity) = load(activity)
    fun showAd(activity: Activity) = show(activity)
}

/** Native ad of the theme detail feed. */
object NativeAdManager {
    const val OID = "theme_detail_native"
    private val listeners = LinkedHashSet<AdListener>()
    private val relay = object : AdManager.Listener {
        override fun onAdLoaded(oid: String) = listeners.toList().forEach {
            it.onAdReceived(LoadedAd(oid)); it.onAdLoaded(oid)
        }

        override fun onAdLoadFailed(oid: String, message: String) =
            listeners.toList().forEach { it.onAdLoadFailed(oid) }
    }

    fun addListener(l: AdListener) {
        AdManager.addListener(OID, relay)
        listeners.add(l)
    }

    fun removeListener(l: AdListener) {
        listeners.remove(l)
    }

    /** Loads the ad; one that is already loaded is announced again for a feed that came later. */
    fun loadAd(context: Context) = if (AdManager.isLoaded(OID)) relay.onAdLoaded(OID) else AdManager.load(context, OID)

    /** Takes the loaded ad, which a later loadAd replaces. */
    fun getLoadedAd(): embeddedad.AdInfo? {
        if (!AdManager.isLoaded(OID)) return null
        AdManager.find(OID)?.reset()
        return embeddedad.AdInfo(OID)
    }
}

/** Rewarded ad that unlocks a theme on the theme detail page. */
object UnlockAdManager {
    const val OID = "theme_detail_unlock"
    private val listeners = LinkedHashSet<ThemeDownloadListener>()
    private val relay = object : AdManager.Listener {
        override fun onAdLoaded(oid: String) = each { it.onAdLoaded(oid) }
        override fun onAdLoadFailed(oid: String, message: String) = each { it.onAdLoadFailed(oid) }
        override fun onAdShown(oid: String) = each { it.onAdShown(oid) }
        override fun onAdRewarded(oid: String) = each { it.onAdRewarded(oid) }
        override fun onAdClosed(oid: String) = each { it.onAdClosed(oid) }
    }

    private fun each(block: (ThemeDownloadListener) -> Unit) = listeners.toList().forEach(block)

    fun addListener(l: ThemeDownloadListener) {
        AdManager.addListener(OID, relay)
        listeners.add(l)
    }

    fun removeListener(l: ThemeDownloadListener) {
        listeners.remove(l)
    }

    fun isAdLoaded() = AdManager.isLoaded(OID)
    fun loadAd(activity: Activity) = AdManager.load(activity, OID)
    fun requestAd(activity: Activity, extra: Any?) = AdManager.load(activity, OID)
    fun showAd(activity: Activity) = AdManager.show(activity, OID, true)
}

/**
 * State callbacks of a reward/purchase unlock placement: onError when a load fails, then onReady
 * once the placement can be requested again; onPurchaseComplete when the reward is earned.
 */
interface AdStateListener : AdManager.Listener {
    fun onReady(oid: String) {}
    fun onError(oid: String, errorMsg: String) {}
    fun onPurchaseComplete(oid: String) {}
    override fun onAdLoadFailed(oid: String, message: String) {
        onError(oid, message)
        onReady(oid)
    }

    override fun onAdRewarded(oid: String) = onPurchaseComplete(oid)
}

/** Loads the finish-state ad of the theme-pack unlock panel into the container. */
fun AdManager.load(container: ViewGroup, activity: FragmentActivity, show: Boolean) {
    load(activity, "theme_pack_finish")
    if (show) showBanner(container, "theme_pack_finish")
}
