/*
 * Supplies the parts of the theme list. These are a header holder with a banner carousel, and
 * click actions that start the tryout keyboard, the theme maker or a banner's link. There are also
 * holders for a keyboard preview row and a promoted theme thumbnail. The click actions and the
 * page listener each keep the header holder and read its itemView context only when invoked, so
 * they act in whatever activity hosts the list.
 */
package themes

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.homebanner.HomeBannerAdapter
import com.bralerix.data.model.ThemePageItem
import com.bralerix.data.model.keyboard.PreviewItem
import com.bralerix.plugin.view.KeyboardPreviewView
import com.bralerix.ui.main.home2.data.HomeBannerItem
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.create.CreateThemeActivity
import databinding.ThemeTopBinding

/** The screen that shows a ThemeAdapter. */
interface ThemeListHost {
    fun lifecycleOwner(): LifecycleOwner?
}

/** Header row of the theme list: keyboard preview, banner carousel, two promoted themes, DIY. */
class ThemeTopViewHolder(val binding: ThemeTopBinding, val host: ThemeListHost?) : RecyclerView.ViewHolder(binding.root) {
    val bannerAdapter = HomeBannerAdapter()

    fun setBannerPosition(position: Int) {
        val pager = binding.bannerView.viewPager
        // Skips the call when the pager already shows that page, so a position coming from
        // onPageSelected does not trigger another jump; the jump is unanimated.
        if (pager.currentItem != position) pager.setCurrentItem(position, false)
    }
}

/** Tap on the header's keyboard preview: try this app's keyboard theme. */
class KeyboardClickAction(private val holder: ThemeTopViewHolder) : () -> Unit {
    override fun invoke() {
        val context = holder.itemView.context
        // Passes the app's own package name, so the tryout always shows this app's keyboard theme.
        context.startActivity(TryoutKeyboardActivity.createPackageIntent(context, context.packageName, "keyboard", null))
    }
}

/** The header's DIY button: opens the theme maker. */
class DiyClickAction(private val holder: ThemeTopViewHolder) : () -> Unit {
    override fun invoke() {
        val context = holder.itemView.context
        context.startActivity(CreateThemeActivity.newIntent(context, null))
    }
}

/** Tap on a banner: opens its link. */
class BannerItemClick(private val holder: ThemeTopViewHolder) : (HomeBannerItem) -> Unit {
    override fun invoke(item: HomeBannerItem) {
        val link = item.link ?: return
        // A failed start, such as when no activity handles the link, is swallowed, so the tap does
        // nothing.
        runCatching { holder.itemView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
    }
}

/** Keeps the holder's banner position in step with the carousel. */
class BannerPageChangeListener(private val holder: ThemeTopViewHolder) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) = holder.setBannerPosition(position)
}

/** Keyboard preview row. */
class PreviewViewHolder(private val preview: KeyboardPreviewView) : RecyclerView.ViewHolder(preview) {
    fun bind(item: PreviewItem, onClick: (Boolean) -> Unit) {
        // A preview item with no package falls back to this app's package.
        preview.set(item.packageName ?: preview.context.packageName)
        // The click always reports false to the caller.
        preview.setOnClickListener { onClick(false) }
    }

    companion object {
        fun create(parent: ViewGroup) = PreviewViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.preview_keyboard_item, parent, false) as KeyboardPreviewView
        )
    }
}

/** A promoted theme's thumbnail; a tap reports the item. */
class ThemePageViewHolder(view: android.view.View, onClick: (ThemePageItem) -> Unit) : RecyclerView.ViewHolder(view) {
    private var item: ThemePageItem? = null

    init {
        // The listener is set once per holder and reads the item bound last, so a tap before any
        // bind does nothing.
        view.setOnClickListener { item?.let(onClick) }
    }

    fun bind(item: ThemePageItem) {
        this.item = item
        Glide.with(itemView).load(item.pageItem.thumbUrl).placeholder(R.drawable.promotion_theme_placeholder)
            .into(itemView.findViewById<ImageView>(R.id.previewIV))
    }

    companion object {
        fun create(parent: ViewGroup, onClick: (ThemePageItem) -> Unit) = ThemePageViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.more_apps_item_no_title, parent, false), onClick
        )
    }
}
