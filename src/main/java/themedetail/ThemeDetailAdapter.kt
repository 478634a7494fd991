/*
 * Shows a mixed list of items. ThemePageItem entries become fixed-height thumbnail images that
 * report taps through onItemClick, and NativeAdItem entries become empty frames that AdManager
 * fills with a banner. The view type returned for each position decides which view
 * onCreateViewHolder builds, and onBindViewHolder casts the holder's view back to match.
 */
package themedetail

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import admanager.AdManager
import androidx.recyclerview.widget.RecyclerView
import ads.NativeAdManager
import com.bralerix.data.model.Item
import com.bralerix.data.model.NativeAdItem
import com.bralerix.data.model.ThemePageItem
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R

/** Recommended themes of the detail page (two per row) and a full-width native ad row. */
class ThemeDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<Item> = ArrayList()
    var onItemClick: ((ThemePageItem) -> Unit)? = null

    override fun getItemCount() = items.size

    /**
     * The ad layout id doubles as the ad view type. Every other item uses 0, so onCreateViewHolder
     * builds an ImageView for it.
     */
    override fun getItemViewType(position: Int) =
        if (items[position] is NativeAdItem) R.layout.native_ad_item else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val density = parent.resources.displayMetrics.density
        val view = if (viewType == R.layout.native_ad_item) FrameLayout(parent.context) else ImageView(parent.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            val pad = (4 * density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        // Both kinds get full width and 120 dp of height; at density 2.0 that is 240 px.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (120 * density).toInt())
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is NativeAdItem -> AdManager.showBanner(holder.itemView as FrameLayout, NativeAdManager.OID)
            is ThemePageItem -> {
                val image = holder.itemView as ImageView
                Glide.with(image).load(item.pageItem.thumbUrl).placeholder(R.drawable.promotion_theme_placeholder).into(image)
                image.setOnClickListener { onItemClick?.invoke(item) }
            }
        }
    }
}
