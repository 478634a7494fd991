/*
 * Binds one sticker-pack row per item: bindItem fills up to five small previews plus an overlay
 * slot from the item's sticker configs, and createItemViewHolder inflates the row and looks up
 * each child by id to build the binding held by EvlaTraViewHolder. The screen-width check runs on
 * every bind, so one holder can show 4 or 6 slots. A tap on the row root passes the bound item to
 * the onItemClick callback given to the constructor.
 */
package app.evlatra

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.databinding.ItemEvlaTraBinding
import app.extension.gone
import app.ui.BaseItemAdapter
import app.utils.CommonUtils
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.ui.list.StickerResViewItem
import com.bralerix.widget.RatioFrameLayout
import com.bralerix.widget.RatioImageView

class EvlaTraAdapter(
    private val onItemClick: (StickerResViewItem) -> Unit
) : BaseItemAdapter<StickerResViewItem>(
    layout = R.layout.item_top_sticker,
    selectedBg = R.drawable.bg_shape_top_sticker_item,
    maxLength = 2
) {
    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        // Only EvlaTraViewHolder carries the preview binding; any other holder is left unbound.
        if (holder !is EvlaTraViewHolder) {
            return
        }
        val item = items[position]
        // An item without sticker content or configs is bound as an empty row, so a recycled
        // holder keeps none of the previous item's previews and its tap reports this item.
        val stickerConfigs = item.res.stickerContent?.stickerConfigs ?: emptyList()

        // CommonUtils.isWideScreen() picks the row capacity: 6 slots when true, 4 otherwise. The last
        // slot is always the overlay container, not an ivPreview.
        val maxCount = if (CommonUtils.isWideScreen()) 6 else 4

        listOf(
            holder.binding.ivPreview1,
            holder.binding.ivPreview2,
            holder.binding.ivPreview3,
            holder.binding.ivPreview4,
            holder.binding.ivPreview5
        ).forEachIndexed { index, image ->
            when {
                // Slots at or past the overlay index are hidden. With maxCount 4, indices 3 and 4
                // are gone and at most three previews show. With maxCount 6, no index reaches 5,
                // so all five can show.
                index >= maxCount - 1 -> image.gone()
                stickerConfigs.size > index -> {
                    Glide.with(image).load(stickerConfigs[index].url).into(image)
                    image.visibility = View.VISIBLE
                }
                else -> {
                    // INVISIBLE rather than gone keeps the empty slot's space in the row.
                    image.visibility = View.INVISIBLE
                }
            }
        }

        // The overlay appears once the pack fills every slot. With maxCount 4, 3 configs leave it
        // hidden; 4 configs show config[3] with no count; 7 configs show config[3] and "+3".
        val hasMore = stickerConfigs.size >= maxCount
        // When hasMore is false, ivPreview keeps its old image, but hiding the container hides
        // that image too.
        holder.binding.flContainer.visibility = if (hasMore) View.VISIBLE else View.INVISIBLE
        if (hasMore) {
            if (stickerConfigs.size > maxCount) {
                holder.binding.tvCount.visibility = View.VISIBLE
                holder.binding.tvCount.text = "+${stickerConfigs.size - maxCount}"
            } else {
                holder.binding.tvCount.gone()
            }
            holder.binding.ivPreview.visibility = View.VISIBLE
            Glide.with(holder.binding.ivPreview).load(stickerConfigs[maxCount - 1].url)
                .into(holder.binding.ivPreview)
        }

        // The lambda captures the item read at bind time, not the position.
        holder.binding.root.setOnClickListener {
            onItemClick(item)
        }
    }

    override fun createItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_top_sticker, parent, false)
        // Resolves to the id of the first required child that the layout lacks
        val missingId: Int = run {
            val flContainer = ViewBindings.findChildViewById<RatioFrameLayout>(view, R.id.flContainer)
                ?: return@run R.id.flContainer
            val ivPreview = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivPreview)
                ?: return@run R.id.ivPreview
            val ivPreview1 = ViewBindings.findChildViewById<RatioImageView>(view, R.id.ivPreview1)
                ?: return@run R.id.ivPreview1
            val ivPreview2 = ViewBindings.findChildViewById<RatioImageView>(view, R.id.ivPreview2)
                ?: return@run R.id.ivPreview2
            val ivPreview3 = ViewBindings.findChildViewById<RatioImageView>(view, R.id.ivPreview3)
                ?: return@run R.id.ivPreview3
            val ivPreview4 = ViewBindings.findChildViewById<RatioImageView>(view, R.id.ivPreview4)
                ?: return@run R.id.ivPreview4
            val ivPreview5 = ViewBindings.findChildViewById<RatioImageView>(view, R.id.ivPreview5)
                ?: return@run R.id.ivPreview5
            val tvCount = ViewBindings.findChildViewById<TextView>(view, R.id.tvCount)
                ?: return@run R.id.tvCount
            // The root is cast to LinearLayout, so the layout's top view must be one.
            val binding = ItemEvlaTraBinding(
                view as LinearLayout,
                flContainer,
                ivPreview,
                ivPreview1,
                ivPreview2,
                ivPreview3,
                ivPreview4,
                ivPreview5,
                tvCount
            )
            // This returns from createItemViewHolder itself, not just from run, so the code below
            // runs only after a failed lookup.
            return EvlaTraViewHolder(binding)
        }
        // getResourceName turns the missing id into its package:type/name form for the error
        // message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

}
