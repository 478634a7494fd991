/*
 * Shows a wallpaper feed made of a preview row, titles, native ads, loading rows and wallpaper
 * tiles. As in the maker feed, each entry type's layout id is also its view type, and rows are
 * bound only when entry and holder types agree. The preview row nests a WallpaperDetailAdapter and
 * shows the author and an unlock-or-apply action for its wallpaper. The adapter never notifies
 * itself, so callers that change items must do so, and loadMoreCallback reaches the preview holder
 * only as its retry action.
 */
package wallpaper

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.WallpaperPreviewItemBinding
import app.click.HomeFeedClickListener
import com.common.widgets.HorizontalRecyclerView
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.Item
import com.bralerix.data.model.LoadingItem
import com.bralerix.data.model.NativeAdItem
import com.bralerix.data.model.TitleItem
import com.bralerix.data.model.WallpaperItem
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.data.model.wallpaper.WallpaperPreviewItem
import com.bralerix.data.model.wallpaper.isLocked
import listener.WallpaperClickListener
import viewholder.LoadingViewHolder
import viewholder.NativeAdViewHolder
import viewholder.PlaceholderViewHolder
import viewholder.TitleViewHolder
import morewallpaper.WallpaperViewHolder

class WallpaperFeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by every position-based method and changed directly by callers, who must then notify
     * the adapter.
     */
    val items: ArrayList<Item> = ArrayList()
    var loadMoreCallback: (() -> Unit)? = null
    var onWallpaperClick: ((Wallpaper) -> Unit)? = null

    override fun getItemViewType(position: Int): Int {
        // Entry types not listed here fall to the ad placeholder layout, which onCreateViewHolder
        // turns into a PlaceholderViewHolder.
        return when (val item = items[position]) {
            is WallpaperPreviewItem -> R.layout.wallpaper_preivew_item
            is TitleItem -> R.layout.title_item
            is NativeAdItem -> R.layout.native_ad_item
            is LoadingItem -> R.layout.loading_item
            is WallpaperItem -> R.layout.more_wallpaper_item
            else -> R.layout.ad_placeholder_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when {
            holder is PreviewViewHolder && item is WallpaperPreviewItem -> {
                val ctx = holder.binding.root.context
                val wallpaper = item.wallpaper
                // A new nested adapter and layout manager are set on every bind, so a recycled row
                // never keeps the previous wallpaper's pages.
                val detailAdapter = WallpaperDetailAdapter(wallpaper)
                holder.binding.previewRV.layoutManager =
                    LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)
                holder.binding.previewRV.adapter = detailAdapter
                holder.binding.previewRV.setHasFixedSize(true)
                holder.binding.tvAuthorName.text =
                    if (wallpaper?.author?.name?.isNotEmpty() == true) {
                        buildString {
                            append('@')
                            append(wallpaper.author?.name)
                        }
                    } else {
                        ""
                    }
                holder.binding.tvAction.text =
                    ctx.getString(if (wallpaper.isLocked()) R.string.unlock else R.string.apply)
                // This listener receives the holder itself, not the wallpaper, and is reset on
                // every bind.
                holder.binding.tvAction.setOnClickListener(HomeFeedClickListener(holder, 9))
            }
            // Unlike the maker feed, only the entry's ad is passed to the holder, and a null ad is
            // not reported anywhere.
            holder is NativeAdViewHolder && item is NativeAdItem -> holder.bind(item.ad)
            item is WallpaperItem && holder is WallpaperViewHolder -> holder.bind(item.wallpaper)
            item is TitleItem && holder is TitleViewHolder -> holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.loading_item -> LoadingViewHolder.create(parent)
            R.layout.more_wallpaper_item -> WallpaperViewHolder.create(parent).also {
                // The listener is attached once per holder and is given the adapter and the
                // holder, not a fixed entry.
                it.itemView.setOnClickListener(WallpaperClickListener(this, it, 2))
            }
            R.layout.native_ad_item -> NativeAdViewHolder.create(parent)
            R.layout.title_item -> TitleViewHolder.create(parent)
            R.layout.wallpaper_preivew_item -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.wallpaper_preivew_item, parent, false)
                // Id of the required child view that is checked next; reported if it is missing
                var missingId = R.id.previewRV
                val previewRV = ViewBindings.findChildViewById<HorizontalRecyclerView>(view, R.id.previewRV)
                if (previewRV != null) {
                    missingId = R.id.tvAction
                    val tvAction = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvAction)
                    if (tvAction != null) {
                        missingId = R.id.tvAuthorName
                        val tvAuthorName = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvAuthorName)
                        if (tvAuthorName != null) {
                            val binding = WallpaperPreviewItemBinding(
                                view as ConstraintLayout, previewRV, tvAction, tvAuthorName
                            )
                            // The lambda reads loadMoreCallback only when retry runs, so a
                            // callback set after this holder is created is still used.
                            return PreviewViewHolder(binding, onRetry = { loadMoreCallback?.invoke() })
                        }
                    }
                }
                // Reached when any of the three children is absent, and the message names the
                // first one not found.
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
            else -> PlaceholderViewHolder.create(parent)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
