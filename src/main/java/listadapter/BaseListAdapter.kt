/*
 * Generic RecyclerView adapter that keeps its rows in items and leaves holder creation and binding
 * to the subclass hooks. viewType is ignored, so every row uses the one holder type.
 */
package listadapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list adapter over one item type: the subclass creates and binds the holders. */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    val items = mutableListOf<T>()

    abstract fun createItemViewHolder(parent: ViewGroup): VH
    abstract fun bindItem(holder: VH, data: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createItemViewHolder(parent)
    /**
     * The position indexes items directly, so items must not change without a notify call.
     */
    override fun onBindViewHolder(holder: VH, position: Int) = bindItem(holder, items[position])
    override fun getItemCount() = items.size
    fun itemCount() = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<T>) {
        // Clearing first makes this a replace rather than an append; the full notify then redraws
        // every row, since no diff is computed.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
