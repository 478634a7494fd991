/*
 * Binds recommended sticker resources into RecyclerView cards. Each card shows up to four previews
 * from the item's stickerConfigs, a "+N" count for the packs beyond four, and a background chosen
 * by position, and a tap hands the item to onItemClick. createItemViewHolder builds the binding by
 * hand. bindItem only fills StickerViewHolder holders whose item is a StickerResViewItem with a
 * non-null pack list.
 */
package recommend.sticker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.BaseItemAdapter
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.Item
import com.bralerix.data.model.ResStickerElement
import com.bralerix.ui.list.StickerResViewItem
import com.bralerix.widget.SquareFrameLayout
import databinding.StickerRecommendItemBinding
import utils.StickerBackgrounds
import views.ViewUtils

class StickerRecommendAdapter(val onItemClick: (StickerResViewItem) -> Unit) : BaseItemAdapter<Item>(
    R.layout.item_recommend_sticker
) {

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding happens only when the holder type matches and the position is in range; other
        // cases leave the holder as it was.
        if (holder is StickerViewHolder && position in items.indices) {
            val item = items[position]
            if (item is StickerResViewItem) {
                val packs = item.res.stickerContent?.stickerConfigs
                packs?.run {
                    holder.binding.apply {
                        loadPreview(packs, 0, ivPreview1)
                        loadPreview(packs, 1, ivPreview2)
                        loadPreview(packs, 2, ivPreview3)
                        loadPreview(packs, 3, ivPreview4)
                        // The fourth container and the count are tied to the same size check; for
                        // example 7 packs show the container and the text "+3", while 3 packs hide
                        // both.
                        flContainer4.isGone = size <= 4
                        if(size <= 4){
                            ViewUtils.hide(tvCount)
                        } else {
                            tvCount.isVisible = true
                            tvCount.text = "+${size - 4}"
                        }
                        root.setOnClickListener {
                            onItemClick(item)
                        }
                        // Cycles through six backgrounds by position, so position 7 uses index 1.
                        root.setBackgroundResource(StickerBackgrounds[position % 6])
                    }
                }
            }
        }
    }

    /**
     * Loads the pack at index with Glide and shows the view; when the list is too short for that
     * index the view is hidden, so a recycled view never keeps an old preview.
     */
    fun loadPreview(packs: List<ResStickerElement>, index: Int, imageView: ImageView) {
        if (packs.size > index) {
            val pack = packs[index]
            Glide.with(imageView)
                .load(pack.url)
                .into(imageView)
            imageView.isVisible = true
        } else {
            ViewUtils.hide(imageView)
        }
    }

    /**
     * Inflates the item and checks each required child in order; the first one missing raises a
     * NullPointerException naming its resource.
     */
    override fun createItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_sticker, parent, false)
        // Remembers which child lookup failed for the error message below
        var id = R.id.flContainer4
        val flContainer4 = ViewBindings.findChildViewById<SquareFrameLayout>(view, R.id.flContainer4)
        if (flContainer4 != null) {
            id = R.id.ivPreview1
            val ivPreview1 = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivPreview1)
            if (ivPreview1 != null) {
                id = R.id.ivPreview2
                val ivPreview2 = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivPreview2)
                if (ivPreview2 != null) {
                    id = R.id.ivPreview3
                    val ivPreview3 = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivPreview3)
                    if (ivPreview3 != null) {
                        id = R.id.ivPreview4
                        val ivPreview4 = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivPreview4)
                        if (ivPreview4 != null) {
                            id = R.id.tvCount
                            val tvCount = ViewBindings.findChildViewById<TextView>(view, R.id.tvCount)
                            if (tvCount != null) {
                                val binding = StickerRecommendItemBinding(
                                    view as LinearLayout,
                                    flContainer4,
                                    ivPreview1,
                                    ivPreview2,
                                    ivPreview3,
                                    ivPreview4,
                                    tvCount
                                )
                                return StickerViewHolder(binding)
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
