/*
 * Shows a list of font choices in a RecyclerView, with a selection overlay and a loading overlay
 * on each row. onCreateViewHolder inflates the row layout and checks each required child before it
 * builds the binding. onBindViewHolder reads the item at that position from the shared fonts list.
 * It draws either a text sample in the font's typeface or a preview image loaded by Glide, and it
 * sets the overlays from the item's isSelect and isLoading flags. selectFont changes those flags
 * in place and notifies only the rows whose selection changed, so the next bind shows the new
 * state.
 */
package diy.font

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import binding.ItemDiyFontViewHolderBinding
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.res.font.model.DiyFontInfoItem
import fontholder.DiyFontRequestListener
import fontholder.DiyFontViewHolder
import viewext.gone

class DiyFontAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Callers fill and change this list directly; the adapter reads rows by position and
     * getItemCount reports its size.
     */
    val fonts = arrayListOf<DiyFontInfoItem>()

    /**
     * Gets the clicked item and the position captured when the row was last bound.
     */
    var onFontClickListener: ((DiyFontInfoItem, Int) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as DiyFontViewHolder

        val fontItem = fonts[position]

        // A null font and a null or empty url both take the text branch, which draws the sample
        // with a typeface built from the item.
        if (fontItem.info.font?.url.isNullOrEmpty()) {
            // INVISIBLE keeps the image's space in the layout while the text is shown, whereas the
            // image branch removes the text from the layout entirely.
            viewHolder.binding.ivContent.visibility = View.INVISIBLE
            viewHolder.binding.tvContent.isVisible = true
            val context = viewHolder.binding.root.context
            viewHolder.binding.tvContent.typeface = fontItem.info.createTypeface(context)
        } else {
            viewHolder.binding.tvContent.gone()
            // The same colour is used as placeholder and error image, and DiyFontRequestListener
            // gets the holder so it can react to the result of the load.
            Glide.with(viewHolder.binding.root.context)
                .load(fontItem.info.font?.url.orEmpty())
                .placeholder(R.color.diy_item_res_place_holder)
                .error(R.color.diy_item_res_place_holder)
                .listener(DiyFontRequestListener(viewHolder))
                .into(viewHolder.binding.ivContent)
        }

        // Both overlays are set on every bind in both directions, because a recycled holder may
        // still show the state of an earlier item.
        viewHolder.binding.bgSelected.isVisible = fontItem.isSelect
        viewHolder.binding.ivSelected.isVisible = fontItem.isSelect
        viewHolder.binding.bgLoading.isVisible = fontItem.isLoading
        viewHolder.binding.loadingBar.isVisible = fontItem.isLoading

        // The position is fixed at bind time, so the row has to be rebound after it moves for the
        // callback to get its new index.
        viewHolder.itemView.setOnClickListener {
            onFontClickListener?.invoke(fontItem, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.item_diy_font_view_holder, parent, false)
        // Every required child must be present, otherwise the missing id is reported
        var missingId = R.id.bgLoading
        val bgLoading = ViewBindings.findChildViewById<View>(view, R.id.bgLoading)
        if (bgLoading != null) {
            missingId = R.id.bgSelected
            val bgSelected = ViewBindings.findChildViewById<View>(view, R.id.bgSelected)
            if (bgSelected != null) {
                missingId = R.id.ivContent
                val ivContent = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivContent)
                if (ivContent != null) {
                    missingId = R.id.ivSelected
                    val ivSelected = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivSelected)
                    if (ivSelected != null) {
                        missingId = R.id.loadingBar
                        val loadingBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.loadingBar)
                        if (loadingBar != null) {
                            missingId = R.id.tvContent
                            val tvContent = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvContent)
                            if (tvContent != null) {
                                // The layout's root must be a FrameLayout, or this cast throws
                                // ClassCastException.
                                return DiyFontViewHolder(
                                    ItemDiyFontViewHolderBinding(
                                        view as FrameLayout,
                                        bgLoading,
                                        bgSelected,
                                        ivContent,
                                        ivSelected,
                                        loadingBar,
                                        tvContent,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
        // missingId holds the id of the lookup that failed: if ivContent is null, the message
        // names ivContent, because the ids checked before it were found.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Example: if row 2 is selected and position is 5, row 2 is cleared, row 5 is set, and rows 2
     * and 5 are notified. If the row is already selected, it is cleared and set again and notified
     * twice. An out-of-range position clears every selection and selects nothing. isLoading is
     * reset on every item, but only the notified rows redraw right away.
     */
    fun selectFont(position: Int) {
        val lastSelectedIndex = arrayListOf<Int>()
        val selectedIndex = arrayListOf<Int>()
        fonts.forEachIndexed { index, item ->
            if (item.isSelect) {
                lastSelectedIndex.add(index)
                item.isSelect = false
            }
            if (index == position) {
                selectedIndex.add(index)
                item.isSelect = true
            }
            item.isLoading = false
        }
        lastSelectedIndex.forEach { index -> if (index >= 0) notifyItemChanged(index) }
        selectedIndex.forEach { index -> if (index >= 0) notifyItemChanged(index) }
    }

    override fun getItemCount(): Int = fonts.size
}
