/*
 * Recycler rows for a loading footer and a native-ad slot. Each row is built by inflating its
 * layout against the parent without attaching it, and RecyclerView attaches it later.
 */
package viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.data.model.NativeAdItem
import com.ikeyboard.theme.galaxy.rainbow.R

/** Loading footer row (layout loading_item). */
class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun setLoading(loading: Boolean) {
        // The safe call leaves a layout without progressBar alone instead of crashing.
        itemView.findViewById<View>(R.id.progressBar)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    companion object {
        fun create(parent: ViewGroup) = create(LayoutInflater.from(parent.context), parent)
        fun create(inflater: LayoutInflater, parent: ViewGroup) =
            LoadingViewHolder(inflater.inflate(R.layout.loading_item, parent, false))
    }
}

/** Native-ad row (layout native_ad_item): shows the ad placeholder when the item holds an ad. */
class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(item: NativeAdItem) = bind(item.ad)

    fun bind(ad: Any?) {
        // A null ad collapses the whole row to GONE; the title gets the fixed text either way.
        itemView.visibility = if (ad == null) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.adTitle)?.text = "Ad"
    }

    fun bindAd(ad: Any?) = bind(ad)

    companion object {
        fun create(parent: ViewGroup) =
            NativeAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.native_ad_item, parent, false))
    }
}
