package event

/** An app message posted on EventBus (46: a theme pack was downloaded, 23: tryout closed). */
class EventMessage(val what: Int, val obj: Any?)
