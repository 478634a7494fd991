package wallpaperholder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.data.model.wallpaper.Wallpaper

/** Wallpaper cell of the wallpaper list: the same cell as the feed's. */
class WallpaperViewHolder(private val cell: morewallpaper.WallpaperViewHolder) : RecyclerView.ViewHolder(cell.itemView) {
    fun bind(wallpaper: Wallpaper) = cell.bind(wallpaper)

    companion object {
        fun create(parent: ViewGroup) = WallpaperViewHolder(morewallpaper.WallpaperViewHolder.create(parent))
    }
}
