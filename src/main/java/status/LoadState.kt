package status

/** Load state of the wallpaper-home categories. */
enum class LoadState { LOADING, ERROR, COMPLETE }
