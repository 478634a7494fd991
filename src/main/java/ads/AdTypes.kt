package ads

/** The same placement kinds as in package ad, under the names the britenix popup uses. */
typealias PageType = ad.PageType
typealias AdBanner = ad.AdBanner
