package splashad

import adlistener.AdListener
import admanager.AdManager
import android.app.Activity
import android.content.Context

/** The splash (app-open) ad placement; its AdListeners hear the ad manager's events for [oid]. */
class SplashAdPlacement(val oid: String) {
    private val listeners = mutableListOf<AdListener>()

    init {
        AdManager.addListener(oid, object : AdManager.Listener {
            override fun onAdLoaded(oid: String) = each { it.onAdLoaded(oid) }
            override fun onAdLoadFailed(oid: String, message: String) = each { it.onAdFailed(oid, message) }
            override fun onAdShown(oid: String) = each { it.onAdShowed(oid) }
            override fun onAdClosed(oid: String) = each { it.onAdClosed(oid) }
        })
    }

    private fun each(block: (AdListener) -> Unit) = listeners.toList().forEach(block)

    fun addListener(listener: AdListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: AdListener) {
        listeners.remove(listener)
    }

    fun isLoaded() = AdManager.isLoaded(oid)

    fun load(activity: Activity) {
        if (isLoaded() || AdManager.isLoading(oid)) return
        each { it.onAdRequested(oid) }
        AdManager.load(activity, oid)
    }

    /** False when no ad is loaded (a load starts then). */
    fun show(activity: Activity): Boolean = AdManager.show(activity, oid)
}

/** Holds the splash ad placement. */
object SplashAds {
    val splashAd = SplashAdPlacement("splash")
}

/** Tells the splash when its ad may be requested: once the remote config is ready. */
object SplashAdManager {
    interface Callback {
        fun onReady()
    }

    private val callbacks = mutableListOf<Callback>()
    var context: Context? = null
        private set
    /** Added to ConfigMonitor; runs when the remote config is ready. */
    val changeListener: () -> Unit = {
        callbacks.toList().forEach { it.onReady() }
    }

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun addCallback(callback: Callback) {
        if (callback !in callbacks) callbacks.add(callback)
    }

    /** Starts the splash ad request unless one is loaded or on its way. */
    fun start(activity: Activity) = SplashAds.splashAd.load(activity)
}
