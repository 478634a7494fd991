/*
 * Shows settings entries in a RecyclerView and reports the tapped entry. onCreateViewHolder
 * inflates the row and checks its children before it builds the binding. onBindViewHolder fills
 * the icon and title from items and sets a click listener that hands the entry to
 * onItemClickListener.
 */
package ui.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import binding.ItemAppSettingsBinding
import com.ikeyboard.theme.galaxy.rainbow.R

class SettingsMenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: ArrayList<SettingsItem> = arrayListOf()

    var onItemClickListener: ((SettingsItem) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SettingsViewHolder

        // items[position] throws for an out-of-range position; the nullable type only covers a
        // null element, which leaves the row unchanged and its click does nothing.
        val settingsMenuItem: SettingsItem? = items[position]
        settingsMenuItem?.let {
            // The icon is set only when it is non-null, so a recycled row with a null icon keeps
            // the drawable it showed before.
            it.icon?.let { resId ->
                viewHolder.binding.iconIV.setImageDrawable(resId)
            }
            viewHolder.binding.nameTV.setText(it.title)
        }

        viewHolder.itemView.setOnClickListener {
            settingsMenuItem?.let { item -> onItemClickListener?.invoke(item) }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app_settings, parent, false)
        // Every required child must be present, otherwise the missing id is reported
        var missingId = R.id.arrowIV
        // arrowIV must be present, but it is not passed to the binding.
        if (ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.arrowIV) != null) {
            missingId = R.id.iconIV
            val iconIV = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iconIV)
            if (iconIV != null) {
                missingId = R.id.nameTV
                val nameTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.nameTV)
                if (nameTV != null) {
                    // The layout's root must be a RelativeLayout, or this cast throws
                    // ClassCastException.
                    val itemBinding = ItemAppSettingsBinding(view as RelativeLayout, iconIV, nameTV)
                    return SettingsViewHolder(itemBinding)
                }
            }
        }
        // The message names the first id in the order arrowIV, iconIV, nameTV that could not be
        // found.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun getItemCount(): Int = items.size
}
