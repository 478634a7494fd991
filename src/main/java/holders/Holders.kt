package holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.data.model.TitleItem
import com.ikeyboard.theme.galaxy.rainbow.R
import databinding.LoadMoreBinding

// The theme lists' rows. Loading and ad rows are the shared ones of package viewholder.
typealias LoadingViewHolder = viewholder.LoadingViewHolder
typealias NativeAdViewHolder = viewholder.NativeAdViewHolder

class LoadMoreViewHolder(val binding: LoadMoreBinding) : RecyclerView.ViewHolder(binding.root)

/** Empty row for items the list does not know. */
class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        fun create(parent: ViewGroup) =
            PlaceholderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ad_placeholder_item, parent, false))
    }
}

/** Section title row. */
class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(item: TitleItem) {
        (itemView as TextView).text = item.title
    }

    companion object {
        fun create(parent: ViewGroup) =
            TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.title_item, parent, false))
    }
}
