/*
 * Tells a list differ when two kaomoji preview rows are the same item and when their contents
 * match. Identity is tried first, then equals, so equal items count as the same row.
 */
package britenix.preview

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import detail.KaomojiContentItem

/** Item and content equality for the preview rows. */
class BritenixPreviewDiffCallback : DiffUtil.ItemCallback<KaomojiContentItem>() {
    override fun areItemsTheSame(oldItem: KaomojiContentItem, newItem: KaomojiContentItem) = oldItem === newItem || oldItem == newItem

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: KaomojiContentItem, newItem: KaomojiContentItem) = oldItem == newItem
}
