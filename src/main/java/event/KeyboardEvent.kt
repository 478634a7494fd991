package event

/** EventBus message to the keyboard service; code 17 commits [text] to the editor. */
class KeyboardEvent(@JvmField val code: Int, @JvmField val text: String)
