/*
 * Shows a preview list of kaomoji text in one of two row layouts, picked once for the whole
 * adapter from the constructor's viewType and not per item. RecyclerView asks onCreateViewHolder
 * for a holder, which inflates either PreviewItemBinding or the kaomoji row layout, and
 * onBindViewHolder writes each item's text into tvContent. Only the kaomoji rows get the click
 * listener; PreviewItemBinding rows only show text. ListAdapter compares lists through
 * BritenixPreviewDiffCallback.
 */
package britenix.preview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.ikeyboard.theme.galaxy.rainbow.R
import databinding.KaomojiItemBinding
import databinding.PreviewItemBinding
import detail.KaomojiContentItem
import util.clickThrottle

class BritenixPreviewAdapter(
    val viewType: Int,
    val listener: () -> Unit,
) : ListAdapter<KaomojiContentItem, RecyclerView.ViewHolder>(BritenixPreviewDiffCallback()) {

    /**
     * The holder's class, not the position, decides how to bind, and both holder kinds read the
     * same text, item.content.content.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is BindingViewHolder) {
            holder.binding.tvContent.text = item.content.content
        } else if (holder is PreviewViewHolder) {
            holder.binding.tvContent.text = item.content.content
            // The throttled click handler is attached again on every bind, replacing the one from
            // the row's previous item; it only calls the holder's listener and does not pass which
            // item was clicked.
            holder.binding.root.clickThrottle { holder.listener.invoke() }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The viewType parameter is ignored: with this.viewType 1 every row uses
        // PreviewItemBinding, and any other value, such as 2, gives clickable kaomoji rows.
        return if (this.viewType == 1) {
            val binding = PreviewItemBinding.inflate(inflater, parent)
            BindingViewHolder(binding)
        } else {
            val view = inflater.inflate(R.layout.item_britenix_preview_list, parent, false)
            // Fails at inflation if item_britenix_preview_list has no tvContent.
            val tvContent = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvContent)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.tvContent)
                )
            // The cast requires the layout's top view to be a FrameLayout.
            val binding = KaomojiItemBinding(view as FrameLayout, tvContent)
            PreviewViewHolder(binding, listener)
        }
    }

    class PreviewViewHolder(
        val binding: KaomojiItemBinding,
        val listener: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            const val PREVIEW_TYPE = 0
        }
    }

    class BindingViewHolder(val binding: PreviewItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
