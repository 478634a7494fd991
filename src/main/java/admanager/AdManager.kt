package admanager

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralerix.plugin.ad.AdCoverManager
import com.kk.adpack.AdPack

/**
 * The app's ad layer: one entry per placement id (oid) with its load state and listeners.
 * Placements of every area load, show and listen through here.
 */
object AdManager {
    const val IDLE = 0
    const val LOADING = 1
    const val LOADED = 2
    const val FAILED = 3

    /** Callbacks of one placement; each has a default body. */
    interface Listener {
        fun onAdLoaded(oid: String) {}
        fun onAdLoadFailed(oid: String, message: String) {}
        fun onAdShown(oid: String) {}
        fun onAdRewarded(oid: String) {}
        fun onAdClosed(oid: String) {}
    }

    class Entry(val oid: String) {
        var state = IDLE
        val listeners = LinkedHashSet<Listener>()
        fun isLoading(extra: Any? = null) = state == LOADING
        fun isLoaded() = state == LOADED
        fun reset() { state = IDLE }
    }

    private val entries = HashMap<String, Entry>()

    fun find(oid: String): Entry? = entries[oid]

    private fun entry(oid: String) = entries.getOrPut(oid) { Entry(oid) }

    fun addListener(oid: String, listener: Listener) { entry(oid).listeners.add(listener) }

    fun removeListener(oid: String, listener: Listener) { entries[oid]?.listeners?.remove(listener) }

    private fun each(oid: String, block: (Listener) -> Unit) = entry(oid).listeners.toList().forEach(block)

    fun isLoaded(oid: String) = entries[oid]?.isLoaded() == true

    fun isLoading(oid: String) = entries[oid]?.isLoading() == true

    /** Requests the ad unless it is loaded or loading; listeners hear onAdLoaded. */
    fun load(context: Context?, oid: String) {
        val e = entry(oid)
        if (e.state == LOADING || e.state == LOADED) return
        e.state = LOADING
        AdPack.load(oid, object : AdPack.Callback {
            override fun onLoaded(unitId: String) { e.state = LOADED; each(oid) { it.onAdLoaded(oid) } }
            override fun onFailed(unitId: String, message: String) {
                e.state = FAILED; each(oid) { it.onAdLoadFailed(oid, message) }
            }
        })
    }

    /** Shows a loaded full-screen ad (rewarded if asked) and returns true; else starts a load and returns false. */
    fun show(activity: Activity, oid: String, rewarded: Boolean = false): Boolean {
        if (!isLoaded(oid)) {
            load(activity, oid)
            return false
        }
        entry(oid).state = IDLE
        AdPack.show(activity, oid, rewarded, object : AdPack.Callback {
            override fun onShown(unitId: String) { AdCoverManager.notifyShown(); each(oid) { it.onAdShown(oid) } }
            override fun onRewarded(unitId: String) { each(oid) { it.onAdRewarded(oid) } }
            override fun onClosed(unitId: String) { AdCoverManager.notifyClosed(); each(oid) { it.onAdClosed(oid) } }
        })
        return true
    }

    /** Puts a banner placeholder for oid into the container and shows it. */
    fun showBanner(container: ViewGroup, oid: String) {
        container.removeAllViews()
        container.addView(TextView(container.context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.GRAY)
            minHeight = (50 * resources.displayMetrics.density).toInt()
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        container.visibility = View.VISIBLE
        each(oid) { it.onAdShown(oid) }
    }
}
