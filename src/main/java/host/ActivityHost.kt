package host

/**
 * Consent/privacy host: keeps the current page (type 2 main, 3 settings) and calls it back to show
 * the privacy dialog (main) or the privacy-options entry (settings).
 */
object ActivityHost {
    interface HostCallback {
        fun showPrivacyDialog(flag: Boolean) {}
        fun setConsentVisible(visible: Boolean) {}
        fun getLayoutType(): Int = 0
        fun getContentType(): Int = 0
    }

    var current: HostCallback? = null
        private set
    var currentType = 0
        private set

    fun register(callback: HostCallback, type: Int) {
        current = callback
        currentType = type
        when (type) {
            2 -> callback.showPrivacyDialog(true)
            3 -> callback.setConsentVisible(true)
        }
    }

    fun attach(callback: HostCallback, type: Int) = register(callback, type)
}
