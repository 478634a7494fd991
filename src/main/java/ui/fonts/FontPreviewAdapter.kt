/*
 * Shows font preview rows and action rows from one mixed list in a RecyclerView. getItemViewType
 * picks the row kind by whether the item is an ActionItem, and onCreateViewHolder inflates the
 * matching binding. onBindViewHolder fills in the text and routes clicks to the holder's listener.
 * Each holder copies listener when it is created, so a listener assigned later reaches only
 * holders created after that. setItems replaces the whole list and redraws every row.
 */
package ui.fonts

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.Item
import coolfont.CoolFontStatus
import databinding.ItemCoolFontActionBinding
import databinding.ItemCoolFontPreviewBinding

@SuppressLint("NotifyDataSetChanged")
internal class FontPreviewAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter: setItems copies the given elements in, so later changes to the
     * caller's list don't show up here.
     */
    private val items: MutableList<Item> = ArrayList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var listener: FontActionListener? = null

    /**
     * Any item that isn't an ActionItem, not only a PreviewItem, becomes a text row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is ActionItem) {
            TYPE_ACTION
        } else {
            TYPE_TEXT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull lets an out-of-range position bind defaults: empty text, and a null item
        // passed to onPreviewClick.
        val item = items.getOrNull(position)
        if (holder is PreviewViewHolder) {
            val previewItem = item as? PreviewItem
            holder.binding.tvContent.text = previewItem?.text ?: ""
            holder.binding.root.setOnClickListener { holder.listener?.onPreviewClick(previewItem) }
        } else if (holder is ActionViewHolder) {
            // A missing item or a non-ActionItem falls back to CoolFontStatus.ADD.
            val status = (item as? ActionItem)?.status ?: CoolFontStatus.ADD
            val context = holder.binding.root.context
            // The label goes by ordinal position, not by constant: 0 is unlock, 2 is download, 3
            // is downloading, and 1 or anything above 3 is apply. Reordering the enum changes the
            // labels.
            val text = when (status.ordinal) {
                0 -> context.getText(R.string.unlock)
                2 -> context.getText(R.string.download)
                3 -> context.getText(R.string.downloading_text)
                else -> context.getText(R.string.action_apply_title)
            }
            holder.binding.btnAction.text = text
            // The row and its button send the same status, the one captured at bind time.
            holder.binding.root.setOnClickListener { holder.listener?.onActionClick(status) }
            holder.binding.btnAction.setOnClickListener { holder.listener?.onActionClick(status) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ACTION) {
            val viewBinding = ItemCoolFontActionBinding.inflate(inflater, parent, false)
            ActionViewHolder(viewBinding, listener)
        } else {
            val viewBinding =
                ItemCoolFontPreviewBinding.inflate(inflater, parent, false)
            PreviewViewHolder(viewBinding, listener)
        }
    }

    fun setItems(list: List<Item>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    companion object {
        private const val TYPE_TEXT =
            1
        private const val TYPE_ACTION =
            2
    }
}
