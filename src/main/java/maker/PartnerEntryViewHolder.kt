/*
 * Holds a PartnerEntryBinding for a RecyclerView row, using its root view as the item view.
 */
package maker

import androidx.recyclerview.widget.RecyclerView

import databinding.PartnerEntryBinding

class PartnerEntryViewHolder(val binding: PartnerEntryBinding) :
    RecyclerView.ViewHolder(binding.root) {

    companion object
}
