/*
 * Adds wallpaper rows to BaseItemAdapter, which takes the empty-state layout id and calls
 * createItemViewHolder and bindItem. Clicks go to onItemClickListener with the row's current
 * layout position.
 */
package ui.wallpaper

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseItemAdapter
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.Item
import com.bralerix.data.model.WallpaperItem
import com.bralerix.data.model.wallpaper.Wallpaper
import wallpaperholder.WallpaperViewHolder

@SuppressLint("NotifyDataSetChanged")
open class WallpaperListAdapter : BaseItemAdapter<Item>(R.layout.item_wallpaper_empty) {

    /**
     * This open base version only throws NullPointerException, so a caller needs a subclass that
     * overrides it.
     */
    open fun updateWallpapers(list: List<Wallpaper>, wallpaper: Wallpaper?) {
        throw NullPointerException()
    }

    override fun createItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val viewHolder = WallpaperViewHolder.create(parent)
        viewHolder.itemView.setOnClickListener {
            // layoutPosition is read when the click happens, not when the holder is created, so it
            // follows the row's current place.
            onItemClickListener?.invoke(viewHolder, viewHolder.layoutPosition)
        }
        return viewHolder
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the end of items returns without binding anything.
        val item: Item = items.getOrNull(position) ?: return
        // Items that are not WallpaperItem, or holders of another type, are left unbound.
        if (item is WallpaperItem && holder is WallpaperViewHolder) {
            holder.bind(item.wallpaper)
        }
    }
}
