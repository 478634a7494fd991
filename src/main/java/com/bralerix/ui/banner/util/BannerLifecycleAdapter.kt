/*
 * Ties a BannerView's auto loop to a lifecycle owner: it starts on ON_START, stops on ON_STOP and
 * unregisters itself on ON_DESTROY.
 */
package com.bralerix.ui.banner.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bralerix.ui.banner.BannerView

/** Runs the banner's auto loop while the owner is started. */
class BannerLifecycleAdapter(private val owner: LifecycleOwner, private val banner: BannerView) : LifecycleEventObserver {
    init {
        // The constructor does not register this observer; the caller adds it. A later replayed
        // ON_START is harmless because start() first removes any pending loop.
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) banner.start()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> banner.start()
            Lifecycle.Event.ON_STOP -> banner.stop()
            Lifecycle.Event.ON_DESTROY -> owner.lifecycle.removeObserver(this)
            else -> {}
        }
    }
}
