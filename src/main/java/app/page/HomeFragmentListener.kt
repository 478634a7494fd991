package app.page

/** What the main screen asks of a home list: back to the first page, and the current page. */
interface HomeFragmentListener {
    fun scrollToTop()
    fun getCurrentPosition(): Int
}
