package com.bralerix.plugin.ad

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Tracks full-screen ad or dialog "covers" and tells lifecycle-bound listeners when one is shown
 * or closed, so that screens hide or restore their banners.
 */
object AdCoverManager {
    /** Each screen overrides its own pair; every method has a default body. */
    interface AdCoverListener {
        fun onAdShown() {}
        fun onAdHidden() {}
        fun onAdShow() {}
        fun onAdHide() {}
        fun onCoverShow() {}
        fun onCoverDismiss() {}
        fun onShow() {}
        fun onHide() {}
        fun onCoverShown() {}
        fun onCoverClosed() {}
        fun id(): Int = 0
    }

    private val listeners = LinkedHashSet<AdCoverListener>()
    private var nextId = 0
    private var paused = false

    /** Id of the cover opened last by openCover; full-screen ads use cover id 0. */
    var coverId = 0
        private set

    /** A listener answers only to the cover whose id() it returns (0: full-screen ads). */
    fun register(owner: LifecycleOwner, listener: AdCoverListener) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        listeners.add(listener)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) listeners.remove(listener)
        })
        if (listener.id() != 0 && listener.id() == coverId) shown(listener)
    }

    fun bind(activity: Activity, listener: AdCoverListener) {
        (activity as? LifecycleOwner)?.let { register(it, listener) }
    }

    fun openCover() {
        coverId = ++nextId
        notifyShown(coverId)
    }

    fun closeCover() {
        val id = coverId
        coverId = 0
        notifyClosed(id)
    }

    fun pause() { paused = true }

    fun resume() { paused = false }

    private fun shown(l: AdCoverListener) { l.onAdShown(); l.onAdShow(); l.onCoverShow(); l.onShow(); l.onCoverShown() }

    private fun closed(l: AdCoverListener) { l.onAdHidden(); l.onAdHide(); l.onCoverDismiss(); l.onHide(); l.onCoverClosed() }

    /** A cover (0: a full-screen ad) was shown; ignored for ads while paused. */
    fun notifyShown(id: Int = 0) {
        if (paused && id == 0) return
        listeners.filter { it.id() == id }.forEach(::shown)
    }

    fun notifyClosed(id: Int = 0) {
        if (paused && id == 0) return
        listeners.filter { it.id() == id }.forEach(::closed)
    }
}
