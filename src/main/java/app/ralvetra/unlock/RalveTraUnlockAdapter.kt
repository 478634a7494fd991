/*
 * Shows a RecyclerView list of unlockable items of three kinds (wallpaper, keyboard theme and cool
 * font), each drawn as either a selected or an unselected card whose control area reflects an
 * unlock state. getItemViewType turns the item's runtime type into a layout id, onCreateViewHolder
 * inflates that layout and builds the matching binding and holder, and onBindViewHolder pairs
 * holder kind with item kind to fill in images, text, state panels and the tap handler. The public
 * items list is shared state that callers edit directly, and the adapter never calls any notify
 * method itself, so callers must notify RecyclerView after changing it. Taps on a row are passed
 * to onItemClickListener together with the item bound at that moment.
 */
package app.ralvetra.unlock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import clicks.ClickUtils
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.pack.RalveTraUnlockCoolFont
import com.bralerix.data.model.pack.RalveTraUnlockItem
import com.bralerix.data.model.pack.RalveTraUnlockKeyboard
import com.bralerix.data.model.pack.RalveTraUnlockWallpaper
import coolfont.CoolFontFormatter
import databinding.CoolFontItemBinding
import databinding.KeyboardItemBinding
import databinding.WallpaperItemBinding
import views.hide

/**
 * One adapter serves all three item kinds by using a different view type, and therefore a
 * different holder class, for each.
 */
class RalveTraUnlockAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Display order is list order, and adapter positions index straight into it; both
     * getItemViewType and onBindViewHolder read it with getOrNull, so a position past the end
     * yields null instead of throwing.
     */
    val items = ArrayList<RalveTraUnlockItem>()
    /**
     * When this is null, taps on a row do nothing; it is read at tap time rather than at bind
     * time, so setting it after rows are bound still takes effect.
     */
    var onItemClickListener: ((RalveTraUnlockItem) -> Unit)? = null

    /**
     * Returns a layout resource id as the view type so that onCreateViewHolder can switch on the
     * same id it inflates.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items.getOrNull(position)

        // Anything that is neither a wallpaper nor a keyboard gets the cool font layout: a cool
        // font item, any other subtype, and also null; for example, position 5 in a three-item
        // list gives null and so the cool font layout.
        return when {
            item is RalveTraUnlockWallpaper -> R.layout.item_theme_pack_unlock_wallpaper
            item is RalveTraUnlockKeyboard -> R.layout.item_theme_pack_unlock_keyboard
            else -> R.layout.item_theme_pack_unlock_coolfont
        }
    }

    /**
     * The count follows the list as it is now, so adding to items without a notify call makes the
     * count and the laid-out rows disagree.
     */
    override fun getItemCount() = items.size

    /**
     * Every branch casts the inflated root to ConstraintLayout and looks up each child with
     * requireChildView, so a layout whose root or ids do not match fails here, when the holder is
     * created, rather than later during a bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // The view types compared here are exactly the layout ids returned by getItemViewType; any
        // unknown type falls through to the cool font branch.
        return when (viewType) {
            R.layout.item_theme_pack_unlock_keyboard -> {
                // Inflating against parent with attachToRoot false gives the row the parent's
                // layout params while leaving RecyclerView to attach it.
                val view = layoutInflater.inflate(R.layout.item_theme_pack_unlock_keyboard, parent, false)
                // The binding takes its views by position, so this argument order must match the
                // KeyboardItemBinding constructor; swapping two views of the same type would
                // compile and then wire the wrong view.
                val viewBinding = KeyboardItemBinding(
                    view as ConstraintLayout,
                    view.requireChildView<CardView>(R.id.cardSelect),
                    view.requireChildView<CardView>(R.id.cardUnSelect),
                    view.requireChildView<AppCompatImageView>(R.id.imgSelectThemePreview),
                    view.requireChildView<AppCompatImageView>(R.id.imgUnSelectThemePreview),
                    view.requireChildView<LinearLayout>(R.id.llSelectApply),
                    view.requireChildView<FrameLayout>(R.id.llSelectControl),
                    view.requireChildView<LinearLayout>(R.id.llSelectLoading),
                    view.requireChildView<LinearLayout>(R.id.llSelectUnlock),
                    view.requireChildView<LinearLayout>(R.id.llUnSelectApply),
                    view.requireChildView<FrameLayout>(R.id.llUnSelectControl),
                    view.requireChildView<LinearLayout>(R.id.llUnSelectLoading),
                    view.requireChildView<LinearLayout>(R.id.llUnSelectUnlock),
                    view.requireChildView<AppCompatTextView>(R.id.progressSelectText),
                    view.requireChildView<AppCompatTextView>(R.id.progressUnSelectText),
                    view.requireChildView<AppCompatTextView>(R.id.tvTitle)
                )
                KeyboardViewHolder(viewBinding)
            }

            // The wallpaper card differs from the keyboard card in having separate home and lock
            // image views on each side instead of a single preview.
            R.layout.item_theme_pack_unlock_wallpaper -> {
                val view = layoutInflater.inflate(R.layout.item_theme_pack_unlock_wallpaper, parent, false)
                // As with the keyboard binding, the arguments are positional and must follow the
                // WallpaperItemBinding constructor order.
                val viewBinding = WallpaperItemBinding(
                    view as ConstraintLayout,
                    view.requireChildView<CardView>(R.id.cardSelect),
                    view.requireChildView<CardView>(R.id.cardUnSelect),
                    view.requireChildView<AppCompatImageView>(R.id.ivSelectHomeWall),
                    view.requireChildView<AppCompatImageView>(R.id.ivSelectLockWall),
                    view.requireChildView<AppCompatImageView>(R.id.ivUnSelectHomeWall),
                    view.requireChildView<AppCompatImageView>(R.id.ivUnSelectLockWall),
                    view.requireChildView<LinearLayout>(R.id.llSelectApply),
                    view.requireChildView<FrameLayout>(R.id.llSelectControl),
                    view.requireChildView<LinearLayout>(R.id.llSelectLoading),
                    view.requireChildView<LinearLayout>(R.id.llSelectUnlock),
                    view.requireChildView<LinearLayout>(R.id.llUnSelectApply),
                    view.requireChildView<FrameLayout>(R.id.llUnSelectControl),
                    view.requireChildView<LinearLayout>(R.id.llUnSelectLoading),
                    view.requireChildView<LinearLayout>(R.id.llUnSelectUnlock),
                    view.requireChildView<AppCompatTextView>(R.id.progressSelectText),
                    view.requireChildView<AppCompatTextView>(R.id.progressUnSelectText),
                    view.requireChildView<AppCompatTextView>(R.id.tvTitle)
                )
                WallpaperViewHolder(viewBinding)
            }

            else -> {
                // Inflated for the cool font type and also for any view type that is not one of
                // the other two layouts.
                val view = layoutInflater.inflate(R.layout.item_theme_pack_unlock_coolfont, parent, false)
                val cardSelect = view.requireChildView<CardView>(R.id.cardSelect)
                val cardUnSelect = view.requireChildView<CardView>(R.id.cardUnSelect)
                // The layout must contain these views even though the binding does not keep them
                view.requireChildView<AppCompatImageView>(R.id.ivSelectHomeWall)
                view.requireChildView<AppCompatImageView>(R.id.ivUnSelectHomeWall)
                // The two cards found above are passed in the same positions they would have had
                // if looked up inline; the remaining arguments follow the CoolFontItemBinding
                // constructor order.
                val viewBinding = CoolFontItemBinding(
                    view as ConstraintLayout,
                    cardSelect,
                    cardUnSelect,
                    view.requireChildView<LinearLayout>(R.id.llSelectApply),
                    view.requireChildView<FrameLayout>(R.id.llSelectControl),
                    view.requireChildView<LinearLayout>(R.id.llSelectLoading),
                    view.requireChildView<LinearLayout>(R.id.llSelectUnlock),
                    view.requireChildView<LinearLayout>(R.id.llUnSelectApply),
                    view.requireChildView<FrameLayout>(R.id.llUnSelectControl),
                    view.requireChildView<LinearLayout>(R.id.llUnSelectLoading),
                    view.requireChildView<LinearLayout>(R.id.llUnSelectUnlock),
                    view.requireChildView<AppCompatTextView>(R.id.progressSelectText),
                    view.requireChildView<AppCompatTextView>(R.id.progressUnSelectText),
                    view.requireChildView<AppCompatTextView>(R.id.tvSelectCoolFont),
                    view.requireChildView<AppCompatTextView>(R.id.tvTitle),
                    view.requireChildView<AppCompatTextView>(R.id.tvUnSelectCoolFont)
                )
                CoolFontViewHolder(viewBinding)
            }
        }
    }

    /** Finds a required child view, failing with the view's resource name when it is missing. */
    private fun <T : View> View.requireChildView(id: Int): T =
        ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

    /**
     * Binds only when the holder kind and the item kind agree; on a mismatch, or when position is
     * out of range, nothing is written and the row keeps what its previous bind left. Every branch
     * follows the same steps: show one card, load its media, hide all three control panels and
     * show one by state, then set the title and tap handler.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position)
        // Both type checks are needed because a holder could be reused for a position whose item
        // changed kind without RecyclerView being told.
        if (holder is WallpaperViewHolder && item is RalveTraUnlockWallpaper) {
            val binding = holder.binding
            val resources = binding.root.resources
            // isSelect chooses which card is visible, and only that card's views are written, so
            // the hidden card keeps the content of whatever item used this holder before.
            if (item.isSelect) {
                binding.cardSelect.visibility = View.VISIBLE
                binding.cardUnSelect.hide()
                // Each entry goes to the lock or home image by its flag; if several entries share
                // a flag, each load into the same view replaces the one before, so the last such
                // entry in the list is shown. A null list loads nothing and leaves the previous
                // images in place.
                item.list?.forEach {
                    if (it.isLockWallpaper) {
                        Glide.with(binding.ivSelectLockWall).load(it.imageUri)
                            .into(binding.ivSelectLockWall)
                    } else {
                        Glide.with(binding.ivSelectHomeWall).load(it.imageUri)
                            .into(binding.ivSelectHomeWall)
                    }
                }
                // All three panels are hidden first because a recycled holder may still show one
                // from its last item; the when below then makes exactly one visible.
                binding.llSelectUnlock.hide()
                binding.llSelectLoading.hide()
                binding.llSelectApply.hide()
                // null or 1: locked, 2: loading, 4: downloading, anything else: ready to apply
                when (item.unlockState) {
                    // Worked example: unlockState 3 matches none of the listed cases, so it falls
                    // to else, which shows the apply panel with the unlock background; states
                    // null, 1 and 2 are the only ones that keep the lock background.
                    null, 1 -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_lock_select)
                        binding.llSelectUnlock.visibility = View.VISIBLE
                    }
                    // Loading shares the lock background with the locked state but shows the
                    // progress panel instead of the unlock panel.
                    2 -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_lock_select)
                        binding.llSelectLoading.visibility = View.VISIBLE
                        binding.progressSelectText.text = resources.getString(R.string.loading)
                    }
                    // Downloading shows the same progress panel as loading, but with the unlock
                    // background and a different label.
                    4 -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_unlock_select)
                        binding.llSelectLoading.visibility = View.VISIBLE
                        binding.progressSelectText
                            .text = resources.getString(R.string.keyboards_downloading)
                    }
                    else -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_unlock_select)
                        binding.llSelectApply.visibility = View.VISIBLE
                    }
                }
            } else {
                // The unselected card mirrors the selected branch step for step, using the
                // unselect image views, panels and background drawables.
                binding.cardSelect.hide()
                binding.cardUnSelect.visibility = View.VISIBLE
                // The same last-entry-wins and null-list rules as on the selected card apply here.
                item.list?.forEach {
                    if (it.isLockWallpaper) {
                        Glide.with(binding.ivUnSelectLockWall).load(it.imageUri)
                            .into(binding.ivUnSelectLockWall)
                    } else {
                        Glide.with(binding.ivUnSelectHomeWall).load(it.imageUri)
                            .into(binding.ivUnSelectHomeWall)
                    }
                }
                // Reset before the state switch for the same recycling reason as on the selected
                // card.
                binding.llUnSelectUnlock.hide()
                binding.llUnSelectLoading.hide()
                binding.llUnSelectApply.hide()
                // Same state mapping as the selected card: null or 1 locked, 2 loading, 4
                // downloading, anything else ready to apply.
                when (item.unlockState) {
                    null, 1 -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_lock_unselect)
                        binding.llUnSelectUnlock.visibility = View.VISIBLE
                    }
                    2 -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_lock_unselect)
                        binding.llUnSelectLoading.visibility = View.VISIBLE
                        binding.progressUnSelectText.text = resources.getString(R.string.loading)
                    }
                    4 -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_unlock_unselect)
                        binding.llUnSelectLoading.visibility = View.VISIBLE
                        binding.progressUnSelectText
                            .text = resources.getString(R.string.keyboards_downloading)
                    }
                    else -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_unlock_unselect)
                        binding.llUnSelectApply.visibility = View.VISIBLE
                    }
                }
            }
            // The title is set on every bind regardless of the selection, so it stays correct when
            // a holder is reused.
            binding.tvTitle.text = resources.getText(R.string.wallpaper)
            // The listener is replaced on every bind and captures this bind's item, so a recycled
            // row reports the item it shows now, not an earlier one.
            holder.itemView.setOnClickListener(ClickUtils.ClickListener {
                onItemClickListener?.invoke(item)
            })
        } else if (holder is KeyboardViewHolder && item is RalveTraUnlockKeyboard) {
            // The keyboard branch follows the wallpaper branch exactly, except that a single theme
            // preview image stands in for the pair of wallpapers.
            val binding = holder.binding
            val resources = binding.root.resources
            // As with wallpapers, only the views of the visible card are updated.
            if (item.isSelect) {
                binding.cardSelect.visibility = View.VISIBLE
                binding.cardUnSelect.hide()
                val keyboard = item.theme
                // No request is made when the theme is null or its preview string is empty, and in
                // that case the image view keeps whatever a previous bind loaded into it.
                if (keyboard != null && keyboard.previewImg.isNotEmpty()) {
                    // The placeholder drawable is the resource for the selected
                    // preview.
                    Glide.with(binding.imgSelectThemePreview)
                        .load(keyboard.previewImg)
                        .placeholder(R.drawable.placeholder_pop_theme_detail_select_preview)
                        .into(binding.imgSelectThemePreview)
                }

                // Cleared so that only the panel chosen by the state switch below remains visible.
                binding.llSelectUnlock.hide()
                binding.llSelectLoading.hide()
                binding.llSelectApply.hide()
                // Same state-to-panel mapping as for wallpapers; only the values 1, 2 and 4 are
                // named, and null is treated the same as 1.
                when (item.unlockState) {
                    null, 1 -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_lock_select)
                        binding.llSelectUnlock.visibility = View.VISIBLE
                    }
                    2 -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_lock_select)
                        binding.llSelectLoading.visibility = View.VISIBLE
                        binding.progressSelectText.text = resources.getString(R.string.loading)
                    }
                    4 -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_unlock_select)
                        binding.llSelectLoading.visibility = View.VISIBLE
                        binding.progressSelectText
                            .text = resources.getString(R.string.keyboards_downloading)
                    }
                    else -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_unlock_select)
                        binding.llSelectApply.visibility = View.VISIBLE
                    }
                }
            } else {
                // Unselected keyboard card: same steps as the selected one, writing to the
                // unselect views.
                binding.cardSelect.hide()
                binding.cardUnSelect.visibility = View.VISIBLE
                val keyboard = item.theme
                // The same null and empty checks as for the selected preview decide whether
                // anything is loaded.
                if (keyboard != null && keyboard.previewImg.isNotEmpty()) {
                    // The placeholder drawable is the resource for the unselected
                    // preview.
                    Glide.with(binding.imgUnSelectThemePreview)
                        .load(keyboard.previewImg)
                        .placeholder(R.drawable.placeholder_pop_theme_detail_unselect_preview)
                        .into(binding.imgUnSelectThemePreview)
                }
                // Same reset of all three panels before one is chosen.
                binding.llUnSelectUnlock.hide()
                binding.llUnSelectLoading.hide()
                binding.llUnSelectApply.hide()
                // Same mapping as the selected keyboard card, drawn with the unselect drawables.
                when (item.unlockState) {
                    null, 1 -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_lock_unselect)
                        binding.llUnSelectUnlock.visibility = View.VISIBLE
                    }
                    2 -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_lock_unselect)
                        binding.llUnSelectLoading.visibility = View.VISIBLE
                        binding.progressUnSelectText.text = resources.getString(R.string.loading)
                    }
                    4 -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_unlock_unselect)
                        binding.llUnSelectLoading.visibility = View.VISIBLE
                        binding.progressUnSelectText
                            .setText(resources.getString(R.string.keyboards_downloading))
                    }
                    else -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_unlock_unselect)
                        binding.llUnSelectApply.visibility = View.VISIBLE
                    }
                }
            }
            // Title for keyboard rows, set on every bind.
            binding.tvTitle.text = resources.getText(R.string.keyboard)
            // Rebound on each bind so that the callback receives this row's current item.
            holder.itemView.setOnClickListener(ClickUtils.ClickListener {
                onItemClickListener?.invoke(item)
            })
        } else if (holder is CoolFontViewHolder && item is RalveTraUnlockCoolFont) {
            // The cool font branch draws preview text instead of an image and, unlike the other
            // two kinds, also treats state 8 as downloading.
            val binding = holder.binding
            val resources = binding.root.resources
            // Only the visible card's text and panels are updated.
            if (item.isSelect) {
                binding.cardSelect.visibility = View.VISIBLE
                binding.cardUnSelect.hide()
                // The preview is preText run through the formatter singleton with the item's font
                // resource; when the resource is null, the text is left as a previous bind set it.
                item.coolFontResource?.let {
                    binding.tvSelectCoolFont.text =
                        CoolFontFormatter.getInstance().format(item.preText, it)
                }

                // All three panels are hidden first, as in the other branches.
                binding.llSelectUnlock.hide()
                binding.llSelectLoading.hide()
                binding.llSelectApply.hide()
                // a selected cool font also shows 8 as downloading
                when (item.unlockState) {
                    // Null and 1 both show the unlock panel on the lock background, the same as
                    // for the other kinds.
                    null, 1 -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_lock_select)
                        binding.llSelectUnlock.visibility = View.VISIBLE
                    }
                    2 -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_lock_select)
                        binding.llSelectLoading.visibility = View.VISIBLE
                        binding.progressSelectText.text = resources.getString(R.string.loading)
                    }
                    // Example: unlockState 8 shows the downloading label here, while the same 8 on
                    // a wallpaper or keyboard item falls to else and shows the apply panel.
                    4, 8 -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_unlock_select)
                        binding.llSelectLoading.visibility = View.VISIBLE
                        binding.progressSelectText
                            .text = resources.getString(R.string.keyboards_downloading)
                    }
                    else -> {
                        binding.llSelectControl.setBackgroundResource(R.drawable.bg_ralvetra_unlock_select)
                        binding.llSelectApply.visibility = View.VISIBLE
                    }
                }
            } else {
                // Unselected cool font card: same steps as the selected one, writing to the
                // unselect views.
                binding.cardSelect.hide()
                binding.cardUnSelect.visibility = View.VISIBLE
                // Same null rule as the selected preview: no font resource means the text is not
                // touched.
                item.coolFontResource?.let {
                    binding.tvUnSelectCoolFont.text =
                        CoolFontFormatter.getInstance().format(item.preText, it)
                }
                // Reset of all three unselect panels before the state switch.
                binding.llUnSelectUnlock.hide()
                binding.llUnSelectLoading.hide()
                binding.llUnSelectApply.hide()
                // As on the selected card, both 4 and 8 show the downloading label.
                when (item.unlockState) {
                    // Locked and unknown-null states show the unlock panel on the unselect lock
                    // background.
                    null, 1 -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_lock_unselect)
                        binding.llUnSelectUnlock.visibility = View.VISIBLE
                    }
                    2 -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_lock_unselect)
                        binding.llUnSelectLoading.visibility = View.VISIBLE
                        binding.progressUnSelectText.text = resources.getString(R.string.loading)
                    }
                    // The unselect downloading case uses the unlock background, matching the
                    // selected card.
                    4, 8 -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_unlock_unselect)
                        binding.llUnSelectLoading.visibility = View.VISIBLE
                        binding.progressUnSelectText
                            .text = resources.getString(R.string.keyboards_downloading)
                    }
                    else -> {
                        binding.llUnSelectControl
                            .setBackgroundResource(R.drawable.bg_ralvetra_unlock_unselect)
                        binding.llUnSelectApply.visibility = View.VISIBLE
                    }
                }
            }
            // Title for cool font rows, set on every bind.
            binding.tvTitle.text = resources.getText(R.string.coolfont)
            // Rebound on each bind, like the other kinds, so that recycled rows never report a
            // stale item.
            holder.itemView.setOnClickListener(ClickUtils.ClickListener {
                onItemClickListener?.invoke(item)
            })
        }
    }

    /**
     * Keeps the binding so that binds reach child views without new lookups; the binding root
     * becomes the holder's itemView.
     */
    class KeyboardViewHolder(val binding: KeyboardItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Same role as the keyboard holder, for the wallpaper binding created in onCreateViewHolder.
     */
    class WallpaperViewHolder(
        val binding: WallpaperItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * Same role as the other holders; it is created for the cool font layout and also for any view
     * type that is not recognised.
     */
    class CoolFontViewHolder(val binding: CoolFontItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
