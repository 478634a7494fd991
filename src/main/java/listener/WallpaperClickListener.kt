package listener

import android.view.View
import com.bralerix.data.model.WallpaperItem
import morewallpaper.WallpaperViewHolder
import wallpaper.WallpaperFeedAdapter

/** A tap on a wallpaper cell of the feed (case 2): hands the wallpaper to onWallpaperClick. */
class WallpaperClickListener(
    private val adapter: WallpaperFeedAdapter,
    private val holder: WallpaperViewHolder,
    case: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val item = adapter.items.getOrNull(holder.bindingAdapterPosition) as? WallpaperItem ?: return
        adapter.onWallpaperClick?.invoke(item.wallpaper)
    }
}
