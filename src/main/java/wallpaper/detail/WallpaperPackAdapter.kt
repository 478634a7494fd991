/*
 * Binds each WallpaperContent to an item view. It picks a lock-screen or home-screen frame
 * background, hands the content to wallpaperLayout, and starts an animated preview the first time
 * that layout is bound. The fragment fills items and calls notifyDataSetChanged itself, and there
 * is a single view type.
 */
package wallpaper.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.wallpaper.pack.WallpaperContent
import databinding.ItemWallpaperPackBinding
import preview.AnimatedPreview

class WallpaperPackAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable; the fragment clears and refills it directly.
     */
    val items = ArrayList<WallpaperContent>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemWallpaperPackBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return WallpaperViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull makes an out-of-range position bind nothing instead of throwing.
        val content = items.getOrNull(position)
        if (holder is WallpaperViewHolder && content != null) {
            if (content.isLockWallpaper()) {
                holder.binding.ivCover.setBackgroundResource(R.drawable.lockscreen_ui)
            } else {
                holder.binding.ivCover.setBackgroundResource(R.drawable.homescreen_ui)
            }
            holder.binding.wallpaperLayout.setData(content)
            // Start the preview animation only once
            val wallpaperLayout = holder.binding.wallpaperLayout
            // The flag lives on the layout, so a recycled holder bound to new content does not
            // start again; the flag is set even when the content view is not an AnimatedPreview.
            if (!wallpaperLayout.isStarted) {
                wallpaperLayout.isStarted = true
                val preview = wallpaperLayout.contentView
                if (preview is AnimatedPreview) {
                    preview.start()
                }
            }
        }
    }



    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The binding is public so the fragment can reach wallpaperLayout to stop its animation.
     */
    class WallpaperViewHolder(val binding: ItemWallpaperPackBinding) : RecyclerView.ViewHolder(binding.root)
}
