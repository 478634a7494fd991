package listadapter

import android.view.ViewGroup
import android.widget.TextView
import holders.TitleViewHolder

/** One title row (title_item) per item; a tap hands the row's item to onItemClick. */
class TitleListAdapter<T>(
    private val title: (T) -> CharSequence,
    private val onItemClick: (T) -> Unit
) : BaseListAdapter<T, TitleViewHolder>() {
    override fun createItemViewHolder(parent: ViewGroup) = TitleViewHolder.create(parent)

    override fun bindItem(holder: TitleViewHolder, data: T) {
        (holder.itemView as TextView).text = title(data)
        holder.itemView.setOnClickListener { onItemClick(data) }
    }
}
