package theme

/** Keeps the current keyboard theme's package; null means the app's own built-in theme. */
class ThemeUtils {
    object Holder {
        var current: String? = null
            private set

        fun update(packageName: String?) {
            current = packageName
        }
    }
}
