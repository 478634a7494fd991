package apphost

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import privacy.PrivacyDialogHolder
import java.lang.ref.WeakReference

/**
 * The splash's view of host.ActivityHost: [attach] registers the page there. The page is in the
 * background while its lifecycle is below STARTED, and blocked while the privacy dialog is up.
 */
object ActivityHost {
    interface HostCallback : host.ActivityHost.HostCallback

    private var page: WeakReference<HostCallback>? = null

    val isBackground: Boolean
        get() = (page?.get() as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == false

    val isBlocked: Boolean
        get() = PrivacyDialogHolder.dialog?.isShowing == true

    fun attach(callback: HostCallback, type: Int) {
        page = WeakReference(callback)
        host.ActivityHost.register(callback, type)
    }
}
