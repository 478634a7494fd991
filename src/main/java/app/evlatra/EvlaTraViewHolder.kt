package app.evlatra

import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemEvlaTraBinding

/** Holder of one sticker-pack row. */
class EvlaTraViewHolder(val binding: ItemEvlaTraBinding) : RecyclerView.ViewHolder(binding.root)
