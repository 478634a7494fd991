/*
 * Shows the texts of one group in a RecyclerView. Each BritenixContentItem wraps one entry, and
 * every row uses a plain ViewHolder whose tvContent is filled on bind. The row layout depends only
 * on resType, which is fixed at construction, so one adapter never mixes grid cells and list rows.
 */
package britenix

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.ui.britenix.list.BritenixViewItem
import com.ikeyboard.theme.galaxy.rainbow.R

/** One text of a group on the detail page. */
data class BritenixContentItem(val content: BritenixViewItem.Entry)

/** Texts of a group: grid cells for britenix (type 1), list rows for text art and quotes. */
class BritenixContentAdapter(val resType: Int) :
    ListAdapter<BritenixContentItem, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<BritenixContentItem>() {
        /**
         * Both checks compare items with ==, which for this data class compares the wrapped
         * entries.
         */
        override fun areItemsTheSame(a: BritenixContentItem, b: BritenixContentItem) = a == b
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(a: BritenixContentItem, b: BritenixContentItem) = a == b
    }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // resType 1 selects the grid cell layout; any other value, including 2 and 3, selects the
        // list row.
        val layout = if (resType == 1) R.layout.preview_item else R.layout.item_britenix_preview_list
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both layouts need a TextView with id tvContent. It is looked up on every bind rather
        // than being cached in the holder.
        holder.itemView.findViewById<TextView>(R.id.tvContent).text = getItem(position).content.content
    }
}
