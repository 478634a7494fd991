/*
 * Shows one wallpaper on a fixed three-page horizontal list, and each page pairs the wallpaper
 * with a scene image picked by position. The second page uses the desktop guide and the third the
 * lock screen guide, while the first gets no drawable id. A null wallpaper falls back to the app's
 * default image. Holders are built by hand from the inflated layout and fail loudly if a required
 * child view is missing.
 */
package wallpaper

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.WallpaperDetailItemBinding
import com.bumptech.glide.Glide
import config.AppConfig
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.wallpaper.Wallpaper

class WallpaperDetailAdapter(
    val wallpaper: Wallpaper?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class DetailViewHolder(val binding: WallpaperDetailItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        /**
         * Position 0 gets 0 instead of a drawable id. The else branch cannot be reached while
         * getItemCount returns 3.
         */
        val guideId = when (position) {
            0 -> 0
            1 -> R.drawable.preview_desktop
            2 -> R.drawable.preview_lockscreen
            else -> 0
        }
        (holder as DetailViewHolder).run {
            val ctx = itemView.context
            // When the wallpaper is null, the elvis branch loads the default wallpaper with no
            // placeholder and no crop.
            wallpaper?.run {
                // A separate low-resolution request that Glide shows while the full content image
                // is still loading.
                val thumbnil = Glide.with(ctx).load(thumbUrl)
                Glide.with(ctx)
                    .load(content.imageUrl)
                    .thumbnail(thumbnil)
                    .placeholder(R.drawable.promotion_keyboard_placeholder)
                    .centerCrop()
                    .into(binding.wallpaperIV)
            } ?: Glide.with(ctx).load(AppConfig.defaultWallpaper(ctx.resources))
                .into(binding.wallpaperIV)
            Glide.with(ctx).load(guideId).into(binding.sceneIV)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.wallpaper_detail_item, parent, false)
        // Id of the required child view that is checked next; reported if it is missing
        var missingId = R.id.sceneIV
        val sceneIV = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.sceneIV)
        if (sceneIV != null) {
            missingId = R.id.wallpaperIV
            val wallpaperIV = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.wallpaperIV)
            if (wallpaperIV != null) {
                return DetailViewHolder(WallpaperDetailItemBinding(view as FrameLayout, sceneIV, wallpaperIV))
            }
        }
        // Thrown when either child is absent, naming the id that failed the lookup.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Fixed at three to match the three position cases in onBindViewHolder, and independent of
     * whether a wallpaper was given.
     */
    override fun getItemCount(): Int = 3
}
