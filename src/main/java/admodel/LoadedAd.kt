package admodel

/** A loaded ad of a placement. */
class LoadedAd(val oid: String)
