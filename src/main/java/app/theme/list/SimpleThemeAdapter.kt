/*
 * Shows a mixed list of keyboard previews, titles, a loading row, native ads, theme pages and a
 * fallback placeholder in a RecyclerView. Each item's class is mapped to a layout resource id, and
 * that id is used as the view type. onCreateViewHolder builds the matching holder from that id.
 * onBindViewHolder binds only when the holder and item types agree. The adapter owns the list, and
 * setItems replaces it wholesale and redraws every row.
 */
package app.theme.list

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.Item
import com.bralerix.data.model.LoadingItem
import com.bralerix.data.model.NativeAdItem
import com.bralerix.data.model.ThemePageItem
import com.bralerix.data.model.TitleItem
import com.bralerix.data.model.keyboard.PreviewItem
import holders.LoadingViewHolder
import holders.NativeAdViewHolder
import holders.PlaceholderViewHolder
import holders.TitleViewHolder
import themes.PreviewViewHolder
import themes.ThemePageViewHolder

class SimpleThemeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Item>()
    /**
     * Read only when a theme page row is clicked, not when its holder is made, so it may be set or
     * changed after rows exist; while null, clicks do nothing.
     */
    var onThemePageClick: ((ThemePageItem) -> Unit)? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns a layout id as the view type so onCreateViewHolder can switch on the same ids; any
     * item class not listed falls to the placeholder layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is PreviewItem -> R.layout.preview_keyboard_item
            is TitleItem -> R.layout.title_item
            is LoadingItem -> R.layout.loading_item
            is NativeAdItem -> R.layout.native_ad_item
            is ThemePageItem -> R.layout.more_apps_item_no_title
            else -> R.layout.ad_placeholder_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Holder and item pairs with no branch here, such as loading or placeholder rows, are left
        // unbound.
        when {
            holder is PreviewViewHolder && item is PreviewItem -> {
                holder.bind(item, ::handlePreviewItemClick)
            }
            holder is TitleViewHolder && item is TitleItem -> {
                holder.bind(item)
            }
            holder is ThemePageViewHolder && item is ThemePageItem -> {
                holder.bind(item)
            }
            holder is NativeAdViewHolder && item is NativeAdItem -> {
                holder.bind(item)
            }
        }
    }

    // Preview clicks need no handling in this list.
    private fun handlePreviewItemClick(postDelayed: Boolean) {
    }

    /**
     * Enable ViewHolder support for more view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.preview_keyboard_item -> PreviewViewHolder.create(parent)
            R.layout.more_apps_item_no_title -> ThemePageViewHolder.create(parent) {
                onThemePageClick?.invoke(it)
            }
            R.layout.title_item -> TitleViewHolder.create(parent)
            R.layout.loading_item -> LoadingViewHolder.create(parent)
            R.layout.native_ad_item -> NativeAdViewHolder.create(parent)
            else -> PlaceholderViewHolder.create(parent)
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<Item>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun setNativeAdsHasShow(hasShow: Boolean) {
        if (items.isEmpty())
            return
        // filterIsInstance builds a new list but holds the same item objects, so the flag lands on
        // the stored items before every row is redrawn; an empty list returns early with no
        // redraw.
        items.filterIsInstance<NativeAdItem>().forEach { it.hasShow = hasShow }
        notifyDataSetChanged()
    }

}
