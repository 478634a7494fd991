package tracking

object TrackDefaults {
    /** How a page was opened, when the caller does not say. */
    const val openType = "click"
}
