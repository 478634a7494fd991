package adinfo

/** What the ad network tells about a loaded or shown ad. */
class AdInfo
