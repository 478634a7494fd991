/*
 * A RecyclerView adapter over a fixed list that mixes theme page items with native ad items. The
 * view type of each row is its layout resource id. onCreateViewHolder turns that id into a
 * ThemePageViewHolder or a NativeAdViewHolder, and onBindViewHolder binds a row only when the
 * holder and the item match. Theme rows load a rounded thumbnail with Glide. A click on such a row
 * passes the bound ThemePageItem to the optional callback.
 */
package app.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import clicklistener.ClickListeners
import databinding.ExitAppAppsItemBinding
import com.bumptech.glide.Glide
import com.common.widgets.RatioFrameLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.Item
import com.bralerix.data.model.NativeAdItem
import com.bralerix.data.model.ThemePageItem
import image.CornerTransformation
import viewholder.NativeAdViewHolder

class ThemePageAdapter(
    private val items: List<Item>,
    private val onItemClick: ((item: ThemePageItem) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }


    /**
     * The layout id serves as the view type that onCreateViewHolder compares against. Any item
     * that is not a ThemePageItem gets the native ad type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is ThemePageItem) {
            R.layout.exit_app_apps_item
        } else {
            R.layout.native_ad_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A mismatched holder and item bind nothing. holder.item is set first so that the click
        // listener from the holder's init reports the item now shown.
        if (holder is ThemePageViewHolder && item is ThemePageItem) {
            holder.item = item
            val exitAppApps = item.pageItem
            with(holder) {
                // The corner radius comes in pixels from a dimen. Glide shows the placeholder
                // drawable until the image at thumbUrl loads.
                val radius = holder.itemView.resources.getDimensionPixelSize(R.dimen.more_apps_item_corner)
                Glide.with(itemView.context)
                    .load(exitAppApps.thumbUrl)
                    .placeholder(R.drawable.promotion_theme_placeholder)
                    .transform(CornerTransformation(radius))
                    .into(binding.previewIV)
            }
        } else if (holder is NativeAdViewHolder && item is NativeAdItem) {
            holder.bindAd(item.ad)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // nameTV only has to exist, since the binding keeps just the root and previewIV. missingId
        // names whichever of the two was not found.
        if (viewType == R.layout.exit_app_apps_item) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.exit_app_apps_item, parent, false)
            var missingId = R.id.nameTV
            if (ViewBindings.findChildViewById<TextView>(view, R.id.nameTV) != null) {
                missingId = R.id.previewIV
                val previewIV = ViewBindings.findChildViewById<ImageView>(view, R.id.previewIV)
                if (previewIV != null) {
                    return ThemePageViewHolder(
                        ExitAppAppsItemBinding(view as RatioFrameLayout, previewIV),
                        onItemClick
                    )
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        // Every other view type, which is the native ad layout, is built by NativeAdViewHolder.
        return NativeAdViewHolder.create(parent)
    }

    class ThemePageViewHolder(
        val binding: ExitAppAppsItemBinding,
        private val onClick: ((item: ThemePageItem) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {
        var item: ThemePageItem? = null

        init {
            // The listener is attached only when a callback was given. A click before the first
            // bind, while item is null, invokes nothing.
            onClick?.let {
                itemView.setOnClickListener(ClickListeners.FunctionListener { item?.also { onClick.invoke(it) } })
            }
        }
    }
}
