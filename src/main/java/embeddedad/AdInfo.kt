package embeddedad

/** A loaded native ad, embedded at a list position; oid names its placement. */
class AdInfo(val oid: String)
