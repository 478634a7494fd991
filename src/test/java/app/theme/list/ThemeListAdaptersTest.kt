/*
 * Tests the theme list adapters without a RecyclerView by creating and binding view holders in a
 * plain FrameLayout inside a set-up activity. The row helper takes the view type for a position
 * from getItemViewType and binds that holder, so tests can click item views and read their
 * visibility. The tests cover ThemeAdapter's header banners and footer, the click callbacks and
 * placeholders of SimpleThemeAdapter and ThemePageAdapter, BaseItemAdapter's empty, loading and
 * "more" rows, the loading predicate, and a tab-ad lifecycle observer.
 */
package app.theme.list

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ThemePageAdapter
import app.ui.BaseItemAdapter
import com.bralerix.data.model.*
import com.bralerix.ui.main.home2.data.HomeBannerItem
import com.ikeyboard.theme.galaxy.rainbow.R
import maker.LoadingViewPredicate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import themes.ThemeListHost
import themes.ThemeTopViewHolder

@RunWith(RobolectricTestRunner::class)
class ThemeListAdaptersTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val parent = FrameLayout(activity)
    /**
     * Every field of the page is the key, and its image is key.png.
     */
    private fun page(key: String) = ThemePageItem(ThemePageItem.Page(key, key, key, "$key.png"))
    /**
     * Holders are bound without being attached, so only what binding sets can be observed.
     */
    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.row(i: Int) =
        createViewHolder(parent, getItemViewType(i)).also { bindViewHolder(it, i) }

    /** Header banners loop only when several; theme rows and banners report taps; the footer idles. */
    @Test
    fun themeAdapterAndBanners() {
        val clicked = ArrayList<String?>()
        val adapter = ThemeAdapter().apply {
            // The header holder gets its lifecycle owner from host, which is assigned before any
            // items are set.
            host = object : ThemeListHost { override fun lifecycleOwner() = activity }
            onThemePageClick = { clicked.add(it.pageItem.key) }
        }
        val banners = listOf(HomeBannerItem("a.png", "a"), HomeBannerItem("b.png", "b"))
        // The items are a header with one page and two banners at interval 3, then one theme page.
        // Position 2 is the footer.
        adapter.setItems(listOf(ThemeTopItem(listOf(page("one")), ThemeTopItem.BannerData(3, banners)), page("galaxy")))
        val header = adapter.row(0) as ThemeTopViewHolder
        assertTrue(header.binding.bannerView.isAutoLoop)
        // A banner interval of 3 becomes a loop time of 3000 ms.
        assertEquals(3000L, header.binding.bannerView.loopTime)
        header.bannerAdapter.onItemClick = { clicked.add(it.link) }
        // The banner at index 1 reports its link "b", and the theme row then reports its page key.
        header.bannerAdapter.row(1).itemView.performClick()
        adapter.row(1).itemView.performClick()
        assertEquals(listOf("b", "galaxy"), clicked)
        // The footer, past the two items, is bound invisible.
        assertEquals(View.INVISIBLE, adapter.row(2).itemView.visibility)
        // With a single banner, auto loop is off.
        adapter.setItems(listOf(ThemeTopItem(emptyList(), ThemeTopItem.BannerData(3, banners.take(1)))))
        assertFalse((adapter.row(0) as ThemeTopViewHolder).binding.bannerView.isAutoLoop)
    }

    /** Theme and promoted-app rows report their item; other rows are placeholders or ads. */
    @Test
    fun simpleAndPageAdapters() {
        var clicked: ThemePageItem? = null
        val simple = SimpleThemeAdapter().apply { onThemePageClick = { clicked = it } }
        simple.setItems(listOf(TitleItem(), page("y")))
        assertEquals(2, simple.itemCount)
        // Page rows use the more_apps_item_no_title layout as their view type.
        assertEquals(R.layout.more_apps_item_no_title, simple.getItemViewType(1))
        (simple.createViewHolder(parent, R.layout.more_apps_item_no_title) as themes.ThemePageViewHolder).apply {
            bind(page("x"))
            itemView.performClick()
        }
        assertEquals("x", clicked?.pageItem?.key)
        // View type 0 gives a placeholder holder.
        assertTrue(simple.createViewHolder(parent, 0) is holders.PlaceholderViewHolder)
        // A NativeAdItem with a null ad still gets a NativeAdViewHolder.
        val pages = ThemePageAdapter(listOf(page("app"), NativeAdItem(null))) { clicked = it }
        pages.row(0).itemView.performClick()
        assertEquals("app", clicked?.pageItem?.key)
        assertTrue(pages.row(1) is viewholder.NativeAdViewHolder)
    }

    /** Placeholders while empty, loading and "more" rows; the loading predicate; the tab-ad observer. */
    @Test
    fun baseItemAdapterAndHelpers() {
        // While the adapter has no items, it reports three rows built from the ad placeholder
        // layout as NothingViewHolder.
        val adapter = object : BaseItemAdapter<Item>(R.layout.ad_placeholder_item, 3) {
            override fun createItemViewHolder(parent: ViewGroup) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun bindItem(holder: RecyclerView.ViewHolder, pos: Int) {}
        }
        assertTrue(adapter.itemCount == 3 && adapter.row(0) is app.ui.NothingViewHolder)
        var more = 0
        adapter.loadMoreAction = { more++ }
        // The loading row shows its progress bar, and clicking the "more" row calls loadMoreAction
        // exactly once.
        adapter.setItems(listOf(LoadingViewItem(true), MoreViewItem()))
        assertEquals(View.VISIBLE, adapter.row(0).itemView.findViewById<View>(R.id.progressBar).visibility)
        adapter.row(1).itemView.performClick()
        assertEquals(1, more)
        // The predicate matches a LoadingViewItem whatever its flag, and does not match other
        // items.
        assertTrue(LoadingViewPredicate.instance(LoadingViewItem(false)) && !LoadingViewPredicate.instance(TitleItem()))
        // The observer class is loaded by name and its non-public constructor is opened. The test
        // only checks that ON_RESUME runs without throwing.
        val observer = Class.forName("com.bralerix.ui.themes.group.detail.ThemesTabAdChanged")
            .getDeclaredConstructor().apply { isAccessible = true }.newInstance() as LifecycleEventObserver
        observer.onStateChanged(activity, Lifecycle.Event.ON_RESUME)
    }
}
