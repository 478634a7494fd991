package adinfo

/** What the ad network tells about a loaded or shown ad. */
class AdInfo(val adId: String, val network: String? = null)
