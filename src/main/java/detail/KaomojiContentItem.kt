package detail

import com.bralerix.ui.britenix.list.BritenixViewItem

/** A text row of the britenix preview popup. */
data class KaomojiContentItem(val content: BritenixViewItem.Entry)
