package com.bralerix.ui.britenix.list

/** One britenix / text-art / quote group from the content server. */
class BritenixViewItem(
    val key: String?,
    val title: String?,
    val content: List<Entry>?,
    val kbGroupKey: String?,
    /** Whether the group must be unlocked (by a rewarded ad) before it is downloaded. */
    val lock: Boolean,
    /** The group's pack for the keyboard; the group file itself when the server names none. */
    val downloadUrl: String,
) {
    /** One text of the group. */
    data class Entry(val content: CharSequence?)
}
