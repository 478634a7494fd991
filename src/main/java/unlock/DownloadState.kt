package unlock

/** Download/apply state of a theme package on the theme detail page. */
enum class DownloadState { PENDING, RUNNING, DOWNLOADING, SUCCESS, APPLIED, FAILED }
