package config

/** Watches the remote config: once it is ready, [notifyListeners] tells every listener. */
object ConfigMonitor {
    val listeners = mutableListOf<() -> Unit>()
    var isReady = false
        private set

    fun notifyListeners() {
        isReady = true
        listeners.toList().forEach { it() }
    }
}
