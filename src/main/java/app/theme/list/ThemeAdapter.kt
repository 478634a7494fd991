/*
 * Feeds a theme list in a RecyclerView whose rows are keyboard previews, titles, native ads, theme
 * pages, a top header and a load-more footer, with a placeholder for anything else.
 * getItemViewType maps each item class to a layout id, onCreateViewHolder builds the holder for
 * that id, and onBindViewHolder fills it only when the holder and item types match. The header
 * holder reaches the host screen through host, which is handed over when that holder is created.
 * setItems always ends the list with a footer item, whose visibility setLoading later toggles in
 * place.
 */
package app.theme.list

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import click.ClickUtils
import com.bumptech.glide.Glide
import com.common.widgets.RatioImageView
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.Item
import com.bralerix.data.model.LoadingViewItem
import com.bralerix.data.model.NativeAdItem
import com.bralerix.data.model.ThemePageItem
import com.bralerix.data.model.ThemeTopItem
import com.bralerix.data.model.TitleItem
import com.bralerix.data.model.keyboard.PreviewItem
import com.bralerix.plugin.keyboard.KeyboardView
import com.bralerix.plugin.view.KeyboardPreviewView
import com.bralerix.ui.banner.BannerView
import com.bralerix.ui.banner.indicator.HomeBannerIndicator
import com.bralerix.ui.banner.util.BannerLifecycleAdapter
import databinding.LoadMoreBinding
import databinding.ThemeTopBinding
import holders.LoadMoreViewHolder
import holders.NativeAdViewHolder
import holders.PlaceholderViewHolder
import holders.TitleViewHolder
import java.util.Objects
import themes.BannerItemClick
import themes.BannerPageChangeListener
import themes.DiyClickAction
import themes.KeyboardClickAction
import themes.PreviewViewHolder
import themes.ThemeListHost
import themes.ThemePageViewHolder
import themes.ThemeTopViewHolder
import ui.fonts.PreviewClickListener
import ui.fonts.ThemeClickListener

class ThemeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed into the header holder when it is created, so it needs to be set before the first
     * header row is built; holders made earlier keep the value they received.
     */
    var host: ThemeListHost? = null

    private val items = ArrayList<Item>()
    /**
     * Read at click time inside the theme page holder's callback, so it can be assigned after rows
     * exist; while null, clicks are ignored.
     */
    var onThemePageClick: ((ThemePageItem) -> Unit)? = null
    private lateinit var topHolder: ThemeTopViewHolder
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Any item class not named here is shown with the placeholder layout, which onBindViewHolder
     * never binds.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is PreviewItem -> R.layout.preview_keyboard_item
            is TitleItem -> R.layout.title_item
            is LoadingViewItem -> R.layout.load_more_view_item
            is NativeAdItem -> R.layout.native_ad_item
            is ThemePageItem -> R.layout.more_apps_item_no_title
            is ThemeTopItem -> R.layout.item_theme_top
            else -> R.layout.ad_placeholder_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when {
            holder is PreviewViewHolder && item is PreviewItem -> {
                holder.bind(item, ::handlePreviewItemClick)
            }
            holder is TitleViewHolder && item is TitleItem -> {
                holder.bind(item)
            }
            holder is ThemePageViewHolder && item is ThemePageItem -> {
                holder.bind(item)
            }
            holder is NativeAdViewHolder && item is NativeAdItem -> {
                holder.bind(item)
            }
            holder is ThemeTopViewHolder && item is ThemeTopItem -> {
                val gifTheme = item.themeList
                holder.let {
                    // The keyboard click listener and refresh run on every bind, while the banner
                    // below is set up only once per holder.
                    it.binding.KeyboardContainer.setOnClickListener(ClickUtils.ClickListenerWrapper(
                            KeyboardClickAction(it)))

                    it.binding.KeyboardContainer.refresh()
                    // The banner is configured only while its adapter reports no items, so a
                    // rebind does not add another lifecycle observer or restart paging; if setup
                    // leaves the adapter empty, it is tried again on the next bind.
                    if (it.bannerAdapter.itemCount() < 1) {
                        it.bannerAdapter.onItemClick = BannerItemClick(it)
                        // runCatching swallows any exception thrown during setup, so a bad banner
                        // payload keeps whatever steps already ran instead of failing the bind.
                        kotlin.runCatching {
                            val bannerData = item.bannerData
                            val bannerView = it.binding.bannerView
                            // Multiplied by 1000, so an intervalTime of 3 becomes a loopTime of
                            // 3000.
                            bannerView.loopTime = bannerData.intervalTime * 1000L
                            it.bannerAdapter.setItems(bannerData.bannerList ?: arrayListOf())
                            it.host?.lifecycleOwner()?.let { lifecycleOwner ->
                                lifecycleOwner.lifecycle.addObserver(BannerLifecycleAdapter(lifecycleOwner, bannerView))
                            }
                            // A null or one-entry list counts as single. With one banner, auto
                            // loop is off, swiping is disabled, isStopLoopWhenUserScroll is forced
                            // to 0 and no indicator is attached. With two or more banners, the
                            // current isStopLoopWhenUserScroll is kept.
                            val isMultiBanner = (bannerData.bannerList?.size ?: 0) > 1
                            bannerView.setPageChangeListener(BannerPageChangeListener(it))
                            bannerView.isAutoLoop = isMultiBanner
                            if (!isMultiBanner) {
                                bannerView.isScrollable = false
                            }
                            bannerView.isStopLoopWhenUserScroll = if (isMultiBanner) bannerView.isStopLoopWhenUserScroll else 0
                            bannerView.setAdapter(it.bannerAdapter)
                            val context = bannerView.context
                            if (context != null && isMultiBanner) {
                                bannerView.setIndicator(HomeBannerIndicator(context, null, 0))
                            }
                            // Resets the holder's banner position to the first page once the
                            // adapter is attached.
                            it.setBannerPosition(0)
                        }
                    }
                    // Only the first two themes are shown; a missing one leaves its image and
                    // click listener untouched, which on a recycled holder means those from the
                    // previous bind.
                    val itemTheme1 = gifTheme.firstOrNull()
                    val itemTheme2 = gifTheme.getOrNull(1)
                    // Loads the GIF thumbnail when it is non-null and non-empty, otherwise the
                    // static thumbUrl, showing a placeholder drawable while loading.
                    itemTheme1?.pageItem?.let { themePage ->
                        Glide.with(it.itemView.context)
                                .load(themePage.thumbUrlGif?.takeIf { it.isNotEmpty() }
                                        ?: themePage.thumbUrl)
                                .placeholder(R.drawable.promotion_theme_placeholder)
                                .into(it.binding.previewIV1)
                        it.binding.previewIV1.setOnClickListener(PreviewClickListener(it, itemTheme1, 6))
                    }
                    itemTheme2?.pageItem?.let { themePage ->
                        Glide.with(it.itemView.context)
                                .load(themePage.thumbUrlGif?.takeIf { it.isNotEmpty() }
                                        ?: themePage.thumbUrl)
                                .placeholder(R.drawable.promotion_theme_placeholder)
                                .into(it.binding.previewIV2)
                        it.binding.previewIV2.setOnClickListener(ThemeClickListener(it, itemTheme2, 5))
                    }

                    it.binding.ivDiy.setOnClickListener(ClickUtils.ClickListenerWrapper(DiyClickAction(it)))
                }
            }
            holder is LoadMoreViewHolder && item is LoadingViewItem -> {
                // INVISIBLE rather than GONE keeps the footer's space in the layout while nothing
                // is loading.
                holder.binding.root.visibility = if (item.isLoading) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    // Preview clicks need no handling in this list.
    private fun handlePreviewItemClick(postDelayed: Boolean) {
    }

    /**
     * Enable ViewHolder support for more view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.preview_keyboard_item -> PreviewViewHolder.create(parent)
            R.layout.more_apps_item_no_title -> ThemePageViewHolder.create(parent) {
                onThemePageClick?.invoke(it)
            }
            R.layout.title_item -> TitleViewHolder.create(parent)
            R.layout.load_more_view_item -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.load_more_view_item, parent, false)
                Objects.requireNonNull(view, "rootView")
                // The layout's root must be a FrameLayout for this cast, otherwise a
                // ClassCastException is thrown.
                LoadMoreViewHolder(LoadMoreBinding(view as FrameLayout))
            }
            R.layout.native_ad_item -> NativeAdViewHolder.create(parent)
            R.layout.item_theme_top -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_theme_top, parent, false)
                // Looks up the required child views in order; the first missing one is reported below.
                var missingId = R.id.KeyboardContainer
                run {
                    val keyboardContainer = ViewBindings.findChildViewById<KeyboardPreviewView>(view, R.id.KeyboardContainer) ?: return@run
                    missingId = R.id.banner_view
                    val bannerView = ViewBindings.findChildViewById<BannerView>(view, R.id.banner_view) ?: return@run
                    missingId = R.id.cardTheme1
                    // This card, and several views checked after it, only has to exist; it is not
                    // stored in the binding.
                    ViewBindings.findChildViewById<CardView>(view, R.id.cardTheme1) ?: return@run
                    missingId = R.id.cardTheme2
                    ViewBindings.findChildViewById<CardView>(view, R.id.cardTheme2) ?: return@run
                    missingId = R.id.flKeyboard
                    val flKeyboard = ViewBindings.findChildViewById<FrameLayout>(view, R.id.flKeyboard) ?: return@run
                    missingId = R.id.ivDiy
                    val ivDiy = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivDiy) ?: return@run
                    missingId = R.id.ivHot
                    ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivHot) ?: return@run
                    missingId = R.id.keyPopupTV
                    ViewBindings.findChildViewById<TextView>(view, R.id.keyPopupTV) ?: return@run
                    missingId = R.id.keyboardBackgroundIV
                    ViewBindings.findChildViewById<ImageView>(view, R.id.keyboardBackgroundIV) ?: return@run
                    missingId = R.id.keyboardView
                    ViewBindings.findChildViewById<KeyboardView>(view, R.id.keyboardView) ?: return@run
                    missingId = R.id.moreOptionIV
                    ViewBindings.findChildViewById<ImageView>(view, R.id.moreOptionIV) ?: return@run
                    missingId = R.id.previewIV1
                    val previewIV1 = ViewBindings.findChildViewById<RatioImageView>(view, R.id.previewIV1) ?: return@run
                    missingId = R.id.previewIV2
                    val previewIV2 = ViewBindings.findChildViewById<RatioImageView>(view, R.id.previewIV2) ?: return@run
                    // The header layout's root must be a ConstraintLayout for this cast to
                    // succeed.
                    val rootLayout = view as ConstraintLayout
                    missingId = R.id.stickerIV
                    ViewBindings.findChildViewById<ImageView>(view, R.id.stickerIV) ?: return@run
                    missingId = R.id.stripeView
                    val stripeView = ViewBindings.findChildViewById<FrameLayout>(view, R.id.stripeView) ?: return@run
                    val binding = ThemeTopBinding(rootLayout, keyboardContainer, bannerView,
                            flKeyboard, ivDiy, previewIV1, previewIV2, stripeView)
                    // This return leaves onCreateViewHolder itself because run is inline; each
                    // return@run above only leaves the block, falling through to the throw with
                    // missingId holding the first view not found.
                    return ThemeTopViewHolder(binding, host).also {
                        // topHolder keeps the most recently created header holder.
                        topHolder = it
                    }
                }
                // getResourceName turns the numeric id into its full resource name for the
                // message.
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            else -> PlaceholderViewHolder.create(parent)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<Item>) {
        items.clear()
        items.addAll(newItems)
        // Appends a footer, so the count is newItems.size + 1; for example, 10 items give 11 rows
        // with the footer at position 10, and an empty input still gives one row.
        items.add(LoadingViewItem(false))
        notifyDataSetChanged()
    }

    fun setNativeAdsHasShow(hasShow: Boolean) {
        // Because setItems and setLoading both add a footer, this early return only applies before
        // either has been called.
        if (items.isEmpty())
            return
        // filterIsInstance returns a new list of the same objects, so hasShow is set on the stored
        // items before every row is redrawn.
        items.filterIsInstance<NativeAdItem>().forEach { it.hasShow = hasShow }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Item {
        // Throws IndexOutOfBoundsException for a position outside 0 until itemCount.
        return items[position]
    }

    fun setLoading(loading: Boolean) {
        // Targets the last footer item. If none exists, one is appended and announced as an insert
        // at the end. Otherwise it is swapped for a new instance and only that row is rebound.
        val loadingViewIndex = items.indexOfLast { it is LoadingViewItem }
        if (loadingViewIndex < 0) {
            items.add(LoadingViewItem(loading))
            notifyItemInserted(items.size - 1)
        } else {
            items[loadingViewIndex] = LoadingViewItem(loading)
            notifyItemChanged(loadingViewIndex)
        }
    }

}
