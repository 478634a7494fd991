/*
 * Holds the binding of a DIY font list row. A Glide listener shows the row's text label when the
 * preview image fails to load and hides it once the image is ready.
 */
package fontholder

import android.graphics.drawable.Drawable
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import binding.ItemDiyFontViewHolderBinding
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class DiyFontViewHolder(val binding: ItemDiyFontViewHolderBinding) : RecyclerView.ViewHolder(binding.root)

/** A font preview that fails to load falls back to the font's name drawn as text. */
class DiyFontRequestListener(private val holder: DiyFontViewHolder) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        holder.binding.tvContent.isVisible = true
        // Returning false lets Glide carry on with its usual failure handling on the target.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
    ): Boolean {
        holder.binding.tvContent.isVisible = false
        // Returning false lets Glide put the drawable on the target as usual.
        return false
    }
}
