/*
 * Recycler rows for the wallpaper screen: an apply-succeeded row whose apply button is reached
 * through a small hand-made binding, a built-in wallpaper row, an empty placeholder, and a plain
 * text title row. Each row is built by its companion create, which inflates or constructs the view
 * with the parent's context.
 */
package viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.data.model.TitleItem
import com.bumptech.glide.Glide
import config.AppConfig
import com.ikeyboard.theme.galaxy.rainbow.R

/** "Wallpaper applied" row (layout apply_succeed_item) with its apply button. */
class ApplySucceedViewHolder(val binding: Binding) : RecyclerView.ViewHolder(binding.root) {
    class Binding(val root: View, val applyButton: View)

    companion object {
        fun create(parent: ViewGroup): ApplySucceedViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.apply_succeed_item, parent, false)
            // The layout must contain applyButton; a missing id gives null, which the non-null
            // View parameter rejects.
            return ApplySucceedViewHolder(Binding(view, view.findViewById(R.id.applyButton)))
        }
    }
}

/** Built-in wallpaper row (layout internal_wallpaper_item); filled once at creation. */
class InternalWallpaperViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        fun create(parent: ViewGroup): InternalWallpaperViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.internal_wallpaper_item, parent, false)
            // Glide loads the default wallpaper once at creation rather than in a bind, so reused
            // rows keep that image; the inflated root must itself be an ImageView or the cast
            // fails.
            Glide.with(view).load(AppConfig.defaultWallpaper(view.resources)).into(view as ImageView)
            return InternalWallpaperViewHolder(view)
        }
    }
}

/** Empty row for unlisted items. */
class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        fun create(parent: ViewGroup) = PlaceholderViewHolder(View(parent.context))
    }
}

/** Section title row. */
class TitleViewHolder(private val title: TextView) : RecyclerView.ViewHolder(title) {
    fun bind(item: TitleItem) {
        title.text = item.title
    }

    companion object {
        fun create(parent: ViewGroup) = TitleViewHolder(TextView(parent.context).apply { setPadding(32, 24, 32, 8) })
    }
}
