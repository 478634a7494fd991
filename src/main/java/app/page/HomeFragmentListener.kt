package app.page

/** What the main screen asks of a home list: the current page. */
interface HomeFragmentListener {
    fun getCurrentPosition(): Int
}
