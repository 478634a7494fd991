package privacy

/** Whether ads may be requested and shown (consent given); the DIY unlock wait runs only then. */
object PrivacyHelper {
    var consentGiven = true

    fun isEnabled() = consentGiven
}
