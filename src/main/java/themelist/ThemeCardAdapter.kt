/*
 * Binds a list of mixed cards. An ActionItem shows its own background and icon resources, and a
 * KeyboardThemeItem shows colours looked up in config.ThemeManager, its name and an optional
 * preview image. Subclasses supply onCardClick, which runs after the card's own action or theme
 * apply; with a null ime, a tap on a theme card only reaches onCardClick.
 */
package themelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.latin.LatinIME
import com.bralerix.menu.model.ActionItem
import com.bralerix.menu.model.KeyboardThemeItem
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import config.ThemeManager
import content.ContentClient

/**
 * A row of theme cards: a tap on an ActionItem runs its action, a tap on a KeyboardThemeItem
 * applies its theme through the keyboard; then [onCardClick] tells the row.
 */
abstract class ThemeCardAdapter(private val items: List<Any>, private val ime: LatinIME?) :
    RecyclerView.Adapter<ThemeCardAdapter.CardHolder>() {

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bg: ImageView = view.findViewById(R.id.card_bg)
        val icon: ImageView = view.findViewById(R.id.card_icon)
        val name: TextView = view.findViewById(R.id.card_name)
    }

    protected abstract fun onCardClick(item: Any)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_theme_card, parent, false))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        // Every field is reset first because holders are reused, so an item of any other type is
        // left as a blank card.
        val item = items[position]
        holder.bg.setImageDrawable(null)
        holder.bg.setBackgroundColor(0)
        holder.icon.setImageDrawable(null)
        holder.name.text = null
        if (item is ActionItem) {
            // bgIsColor decides whether bgRes is set as the background resource or as the image.
            if (item.bgIsColor) holder.bg.setBackgroundResource(item.bgRes) else holder.bg.setImageResource(item.bgRes)
            holder.icon.setImageResource(item.iconRes)
        } else if (item is KeyboardThemeItem) {
            val theme = item.theme
            val registry = ThemeManager.Holder.INSTANCE
            // A colour name missing from the theme gives 0, a fully transparent background or text
            // colour.
            holder.bg.setBackgroundColor(registry.colorOf(theme, "colorBackground") ?: 0)
            holder.name.setTextColor(registry.colorOf(theme, "colorSuggested") ?: 0)
            holder.name.text = theme.name
            if (theme.preview != null) {
                // Glide loads into the image layer of bg, which leaves the background colour
                // behind it.
                Glide.with(holder.bg).load(ContentClient.url(holder.bg.context, theme.preview)).into(holder.bg)
            }
        }
        holder.itemView.setOnClickListener {
            when (item) {
                is ActionItem -> item.action.run()
                is KeyboardThemeItem -> ime?.applyTheme(item.theme)
            }
            onCardClick(item)
        }
    }
}
