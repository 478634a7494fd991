package adcache

import admanager.AdManager

/** The ad entries by placement id. */
object AdCache {
    fun find(oid: String): AdManager.Entry? = AdManager.find(oid)
}
