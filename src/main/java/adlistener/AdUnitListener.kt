/*
 * Each callback has an empty default body, so implementers override only those needed.
 */
package adlistener

/** Unit-level ad callbacks. */
interface AdUnitListener {
    fun onAdLoaded(oid: String) {}
    fun onAdLoadFailed(oid: String, message: String) {}
    fun onAdClicked(oid: String) {}
}
