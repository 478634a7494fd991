/*
 * Holds one sticker recommendation item's binding for a RecyclerView adapter.
 */
package recommend.sticker

import androidx.recyclerview.widget.RecyclerView
import databinding.StickerRecommendItemBinding

class StickerViewHolder(val binding: StickerRecommendItemBinding) : RecyclerView.ViewHolder(binding.root)
