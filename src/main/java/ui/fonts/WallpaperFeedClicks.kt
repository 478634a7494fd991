package ui.fonts

import android.view.View
import com.bralerix.data.model.WallpaperItem
import com.bralerix.ui.maker.data.InsStoryTemplate
import maker.MakerFeedAdapter
import maker.PartnerEntryViewHolder
import morewallpaper.WallpaperViewHolder

/** A tap on a wallpaper cell of the maker feed (case 4): all feed wallpapers and the tapped one. */
class ItemClickListener(
    private val adapter: MakerFeedAdapter,
    private val holder: WallpaperViewHolder,
    private val case: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val item = adapter.items.getOrNull(holder.bindingAdapterPosition) as? WallpaperItem ?: return
        adapter.onItemSelected?.invoke(adapter.items.filterIsInstance<WallpaperItem>().map { it.wallpaper }, item.wallpaper)
    }
}

/** A tap on a puzzle-template cell of the maker feed (case 3). */
class PartnerEntryClickListener(
    private val adapter: MakerFeedAdapter,
    private val holder: PartnerEntryViewHolder,
    private val case: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val template = adapter.items.getOrNull(holder.bindingAdapterPosition) as? InsStoryTemplate ?: return
        adapter.onTemplateClick?.invoke(template)
    }
}
