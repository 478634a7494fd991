package androidx.browser.trusted

import event.EventMessage
import org.greenrobot.eventbus.EventBus

/** Posts an app message on the given bus. */
object e_2 {
    @JvmStatic
    fun c(what: Int, obj: Any?, bus: EventBus) = bus.post(EventMessage(what, obj))
}
