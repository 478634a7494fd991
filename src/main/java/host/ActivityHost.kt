package host

/**
 * Consent/privacy host: calls the registered page (type 2 main, 3 settings) back to show
 * the privacy dialog (main) or the privacy-options entry (settings).
 */
object ActivityHost {
    interface HostCallback {
        fun showPrivacyDialog(flag: Boolean) {}
        fun setConsentVisible(visible: Boolean) {}
        fun getLayoutType(): Int = 0
        fun getContentType(): Int = 0
    }

    fun register(callback: HostCallback, type: Int) {
        when (type) {
            2 -> callback.showPrivacyDialog(true)
            3 -> callback.setConsentVisible(true)
        }
    }

    fun attach(callback: HostCallback, type: Int) = register(callback, type)
}
