/*
 * A base RecyclerView adapter for lists of T that adds placeholder, loading and "more" rows;
 * subclasses create and bind only the ordinary item rows. While the list is empty it shows
 * emptyItemCount placeholder rows inflated from nothingRes. Otherwise each position gets a view
 * type from its item's class. setItems replaces the whole list and redraws every row. A click on a
 * "more" row calls loadMoreAction.
 */
package app.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.ItemMoreBinding
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.LoadingViewItem
import com.bralerix.data.model.MoreViewItem
import viewholder.LoadingViewHolder
import viewutil.ClickUtils

@SuppressLint("NotifyDataSetChanged")
abstract class BaseItemAdapter<T>(
    layout: Int,
    maxLength: Int = 6,
    selectedBg: Int = R.drawable.background_recommend_placeholder
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * nothingRes is the layout for each placeholder row, emptyItemCount the number of such rows an
     * empty list shows, and placeholderRes the background set on them.
     */
    private val nothingRes = layout
    private val emptyItemCount = maxLength
    private val placeholderRes = selectedBg

    protected val items = mutableListOf<T>()
    var loadMoreAction: (() -> Unit)? = null
    var onItemClickListener: ((RecyclerView.ViewHolder, Int) -> Unit)? = null

    protected abstract fun createItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    protected abstract fun bindItem(holder: RecyclerView.ViewHolder, pos: Int)

    override fun getItemCount(): Int {
        // Example: with the default maxLength of 6, an empty list reports 6 rows and a list of 3
        // items reports 3.
        return if (items.isEmpty()) emptyItemCount else items.size
    }

    override fun getItemViewType(position: Int): Int {
        if (items.isEmpty()) {
            // Every position is a placeholder while the list is empty. Below, getOrNull maps an
            // out-of-range position to TYPE_ITEM instead of throwing.
            return TYPE_EMPTY
        }
        return when(items.getOrNull(position)) {
            is LoadingViewItem -> TYPE_LOADING
            is MoreViewItem -> TYPE_MORE
            else -> TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder rows only need their background, and returning early keeps an empty list
        // from reaching the lookup below.
        if (holder is NothingViewHolder) {
            holder.itemView.setBackgroundResource(placeholderRes)
            return
        }
        when(val item = items.getOrNull(position)) {
            is LoadingViewItem -> {
                (holder as? LoadingViewHolder)?.setLoading(item.isLoading)
            }
            is MoreViewItem -> {
                if (holder is MoreViewHolder) {
                    // The listener is set again on every bind. It reads loadMoreAction at click
                    // time, so an assignment made after binding still takes effect.
                    ClickUtils.setClickListener(holder.binding.root, 300, {
                        loadMoreAction?.invoke()
                    }, 2)
                }
            }
            else -> {
                // Any item that is neither a loading nor a more item, including a null from
                // getOrNull, goes to the subclass's bindItem.
                bindItem(holder, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_EMPTY -> NothingViewHolder(LayoutInflater.from(parent.context).inflate(nothingRes, parent, false))
            TYPE_LOADING -> LoadingViewHolder.create(LayoutInflater.from(parent.context), parent)
            TYPE_MORE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_more, parent, false)
                var missingId = R.id.iv
                if (ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv) != null) {
                    missingId = R.id.tv
                    if (ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv) != null) {
                        return MoreViewHolder(ItemMoreBinding(view as ConstraintLayout))
                    }
                }
                // missingId names whichever of iv and tv the more layout lacks. The binding keeps
                // only the root.
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            else -> createItemViewHolder(parent)
        }
    }

    /**
     * The list is cleared and refilled, and then every row is rebound; the class's SuppressLint
     * silences the lint check on notifyDataSetChanged. An empty list brings the placeholder rows
     * back.
     */
    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    companion object {
        /**
         * The values matter only as distinct view types within this adapter. TYPE_ITEM is also the
         * fallback for any other class.
         */
        private const val TYPE_EMPTY = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_LOADING = 2
        private const val TYPE_MORE = 3
    }
}
