package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemMoreBinding

/** The "more" row of BaseItemAdapter. */
class MoreViewHolder(val binding: ItemMoreBinding) : RecyclerView.ViewHolder(binding.root)

/** A placeholder row while BaseItemAdapter has no items. */
class NothingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
