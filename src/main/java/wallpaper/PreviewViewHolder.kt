/*
 * Holds the views of one wallpaper preview row and a retry action supplied by whoever creates it.
 */
package wallpaper

import androidx.recyclerview.widget.RecyclerView
import databinding.WallpaperPreviewItemBinding

class PreviewViewHolder(
    val binding: WallpaperPreviewItemBinding,
    val onRetry: () -> Unit
) : RecyclerView.ViewHolder(binding.root) {
    companion object PreviewFactory
}
