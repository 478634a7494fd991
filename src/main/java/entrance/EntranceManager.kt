package entrance

/** Remembers how the user entered the app, for setup attribution. */
class EntranceManager {
    class Entrance(val source: String?, val sourceId: String?)

    var current: Entrance? = null

    object Holder {
        val instance = EntranceManager()
    }
}
