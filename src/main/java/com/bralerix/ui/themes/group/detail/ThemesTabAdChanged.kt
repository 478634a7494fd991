/*
 * Observes the lifecycle of whatever owner it is added to, but ignores every event because
 * onStateChanged has an empty body.
 */
package com.bralerix.ui.themes.group.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ThemesTabAdChanged : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }

}
