package ui.fonts

import androidx.recyclerview.widget.RecyclerView
import com.bralerix.data.model.Item
import coolfont.CoolFontStatus
import databinding.ItemCoolFontActionBinding
import databinding.ItemCoolFontPreviewBinding

/** A sample text written in the cool font. */
class PreviewItem(val text: CharSequence?) : Item()

/** The cool font's action row (unlock, download, downloading or apply). */
class ActionItem(val status: CoolFontStatus) : Item()

interface FontActionListener {
    fun onPreviewClick(item: PreviewItem?)
    fun onActionClick(status: CoolFontStatus)
}

class PreviewViewHolder(val binding: ItemCoolFontPreviewBinding, val listener: FontActionListener?) :
    RecyclerView.ViewHolder(binding.root)

class ActionViewHolder(val binding: ItemCoolFontActionBinding, val listener: FontActionListener?) :
    RecyclerView.ViewHolder(binding.root)
