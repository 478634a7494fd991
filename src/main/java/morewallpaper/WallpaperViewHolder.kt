/*
 * Grid cell holder whose root view is the ImageView itself; create inflates the cell layout and
 * bind loads a wallpaper thumbnail into it.
 */
package morewallpaper

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R

/** Wallpaper grid cell (layout more_wallpaper_item): the thumbnail. */
class WallpaperViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image) {
    fun bind(wallpaper: Wallpaper) {
        // Glide shows the placeholder colour until the thumbnail arrives, then center-crops the
        // thumbnail to fill the cell.
        Glide.with(image).load(wallpaper.thumbUrl).placeholder(R.color.wallpaper_cell_placeholder).centerCrop().into(image)
    }

    companion object {
        /**
         * The layout's root must be an ImageView, or the cast throws.
         */
        fun create(parent: ViewGroup) = WallpaperViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.more_wallpaper_item, parent, false) as ImageView
        )
    }
}
