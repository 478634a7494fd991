/*
 * Holds one copied text with its time and pin flag; the time and the flag can change in place.
 */
package com.bralerix.model.app

/** A clipboard-history entry. Pinned entries sort first, then the newest. */
class ClipBoardItem(private var content: String?, private var timestamp: Long, private var top: Boolean = false) :
    Comparable<ClipBoardItem> {
    fun getContent() = content
    fun getTimestamp() = timestamp
    fun setTimestamp(time: Long) { timestamp = time }
    fun isTop() = top
    fun setTop(top: Boolean) { this.top = top }
    fun isValid() = !content.isNullOrEmpty()

    /**
     * Times compare in reverse: this at 9 and other at 5 gives -1, so the newer sorts first.
     */
    override fun compareTo(other: ClipBoardItem) =
        if (top != other.top) (if (top) -1 else 1) else other.timestamp.compareTo(timestamp)
}
