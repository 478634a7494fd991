package qr

object m_2 {
    /** Whether [text] contains [part]. */
    @JvmStatic
    fun V(text: String, part: String, ignoreCase: Boolean): Boolean = text.contains(part, ignoreCase)
}
