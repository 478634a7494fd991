/*
 * Shows a mixed list of feed entries, using each entry type's layout id as its view type.
 * getItemViewType maps an entry to a layout, onCreateViewHolder turns that id back into a matching
 * holder, and onBindViewHolder fills a holder only when entry and holder types agree, so
 * mismatched pairs stay unbound. Callers fill the public items list and must notify the adapter
 * themselves, except for setNativeAdsVisible, which refreshes every row. Click listeners are
 * attached once, when a holder is created, and ad entries with no loaded ad are reported through
 * onAdMissing.
 */
package maker

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.PartnerEntryBinding
import app.click.HomeFeedClickListener
import com.bumptech.glide.Glide
import com.common.widgets.RatioImageView
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.ApplySucceedItem
import com.bralerix.data.model.InternalWallpaperItem
import com.bralerix.data.model.Item
import com.bralerix.data.model.LoadingViewItem
import com.bralerix.data.model.NativeAdItem
import com.bralerix.data.model.TitleItem
import com.bralerix.data.model.WallpaperItem
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.ui.maker.data.InsStoryTemplate
import viewholder.ApplySucceedViewHolder
import viewholder.InternalWallpaperViewHolder
import viewholder.LoadingViewHolder
import viewholder.NativeAdViewHolder
import viewholder.PlaceholderViewHolder
import viewholder.TitleViewHolder
import morewallpaper.WallpaperViewHolder
import ui.fonts.ItemClickListener
import ui.fonts.PartnerEntryClickListener

@SuppressLint("NotifyDataSetChanged")
class MakerFeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every position-based method reads this list, and callers change it directly, so it must
     * match what the adapter was last notified about.
     */
    val items: ArrayList<Item> = ArrayList()
    var onTemplateClick: ((InsStoryTemplate) -> Unit)? = null
    var onItemSelected: ((List<Wallpaper>, Wallpaper) -> Unit)? = null
    /**
     * Receives the position of a native ad entry whose ad is null. It fires on every such bind,
     * not just the first.
     */
    var onAdMissing: ((Int) -> Unit)? = null

    /**
     * The else branch catches any unlisted entry type and sends it to the ad placeholder layout,
     * which onCreateViewHolder turns into a PlaceholderViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is TitleItem -> R.layout.title_item
            is InternalWallpaperItem -> R.layout.internal_wallpaper_item
            is WallpaperItem -> R.layout.more_wallpaper_item
            is InsStoryTemplate -> R.layout.puzzle_item
            is NativeAdItem -> R.layout.native_ad_item
            is LoadingViewItem -> R.layout.loading_item
            is ApplySucceedItem -> R.layout.apply_succeed_item
            else -> R.layout.ad_placeholder_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when {
            item is TitleItem && holder is TitleViewHolder -> holder.bind(item)
            item is WallpaperItem && holder is WallpaperViewHolder -> holder.bind(item.wallpaper)
            // Template entries only load their thumbnail into the preview image, and a placeholder
            // colour shows until it arrives.
            item is InsStoryTemplate && holder is PartnerEntryViewHolder -> Glide.with(holder.itemView.context)
                .load(item.thumbUrl)
                .placeholder(R.color.wallpaper_feed_placeholder)
                .into(holder.binding.previewIV)
            holder is NativeAdViewHolder && item is NativeAdItem -> {
                holder.bind(item)
                // The ad holder is bound first, then a missing ad is reported with its position so
                // the caller can supply one.
                if (item.ad == null) {
                    onAdMissing?.invoke(position)
                }
            }
            holder is ApplySucceedViewHolder && item is ApplySucceedItem -> {
                // The listener is set again on every bind, which replaces the one left from the
                // entry this holder showed before.
                holder.binding.applyButton.setOnClickListener(HomeFeedClickListener(item, 7))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.apply_succeed_item -> ApplySucceedViewHolder.create(parent)
            R.layout.internal_wallpaper_item -> InternalWallpaperViewHolder.create(parent)
            R.layout.loading_item -> LoadingViewHolder.create(parent)
            R.layout.more_wallpaper_item -> WallpaperViewHolder.create(parent).also {
                // The listener is attached once per holder and is given both the adapter and the
                // holder rather than a fixed entry.
                it.itemView.setOnClickListener(ItemClickListener(this, it, 4))
            }
            R.layout.native_ad_item -> NativeAdViewHolder.create(parent)
            R.layout.puzzle_item -> {
                // Inflated by hand: ivMark is only checked for presence and is not kept in the
                // binding, while previewIV is required and kept.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.puzzle_item, parent, false)
                // Id of the required child view that is checked next; reported if it is missing
                var missingId = R.id.ivMark
                if (ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivMark) != null) {
                    missingId = R.id.previewIV
                    val previewIV = ViewBindings.findChildViewById<RatioImageView>(view, R.id.previewIV)
                    if (previewIV != null) {
                        return PartnerEntryViewHolder(PartnerEntryBinding(view as CardView, previewIV))
                            .also { viewHolder ->
                                viewHolder.itemView.setOnClickListener(PartnerEntryClickListener(this, viewHolder, 3))
                            }
                    }
                }
                // Reached when either child is absent, and the message names the first id that was
                // not found.
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
            R.layout.title_item -> TitleViewHolder.create(parent)
            else -> PlaceholderViewHolder.create(parent)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Does nothing on an empty list. Otherwise it sets the flag on every native ad entry and
     * rebinds all rows, because ad positions are not tracked.
     */
    fun setNativeAdsVisible(visible: Boolean) {
        if (items.isEmpty()) {
            return
        }
        items.filterIsInstance<NativeAdItem>().forEach { it.hasShow = visible }
        notifyDataSetChanged()
    }
}
