/*
 * Logs an ad failure as event "ad_error" with the oid as action.
 */
package analytics

object AdErrorReporter {
    fun report(oid: String, errorMsg: String) =
        Analytics.logEvent(null, "ad_error", oid, mapOf("message" to errorMsg))
}
