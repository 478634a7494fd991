/*
 * Shows banner items as image tiles in a RecyclerView, loads each item's picture URL into its tile
 * with Glide, and reports taps through an optional callback. createItemViewHolder inflates the
 * tile layout and builds its binding by hand, failing at once if the preview image is missing.
 * bindItem then fills that binding for each position.
 */
package app.homebanner

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.ui.main.home2.data.HomeBannerItem
import databinding.ItemHomeBannerBinding
import listadapter.BaseListAdapter

class HomeBannerAdapter : BaseListAdapter<HomeBannerItem, HomeBannerAdapter.BannerViewHolder>() {
    /**
     * Read when a tile is tapped, not when it is bound, so it can be set or replaced after
     * binding. While it is null, taps do nothing.
     */
    var onItemClick: ((HomeBannerItem) -> Unit)? = null

    override fun createItemViewHolder(parent: ViewGroup): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_banner, parent, false)
        val ivPreview = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivPreview)
        if (ivPreview == null) {
            val resourceName = view.resources.getResourceName(R.id.ivPreview)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        return BannerViewHolder(ItemHomeBannerBinding(view as FrameLayout, ivPreview))
    }

    override fun bindItem(holder: BannerViewHolder, data: HomeBannerItem) {
        Glide.with(holder.binding.ivPreview)
            .load(data.picUrl)
            .into(holder.binding.ivPreview)
        // Set again on every bind, so a recycled holder reports the item it now shows and not an
        // earlier one.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(data)
        }
    }

    inner class BannerViewHolder(val binding: ItemHomeBannerBinding) :
        RecyclerView.ViewHolder(binding.root)
}
