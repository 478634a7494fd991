package event

import org.greenrobot.eventbus.EventBus

/** Posts an app message on the given bus. */
object EventMessages {
    @JvmStatic
    fun post(what: Int, obj: Any?, bus: EventBus) = bus.post(EventMessage(what, obj))
}
