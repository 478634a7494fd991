package app.theme.list

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ThemePageAdapter
import app.homebanner.HomeBannerAdapter
import app.ui.BaseItemAdapter
import com.bralerix.data.model.Item
import com.bralerix.data.model.LoadingViewItem
import com.bralerix.data.model.MoreViewItem
import com.bralerix.data.model.NativeAdItem
import com.bralerix.data.model.ThemePageItem
import com.bralerix.data.model.ThemeTopItem
import com.bralerix.data.model.TitleItem
import com.bralerix.ui.main.home2.data.HomeBannerItem
import com.ikeyboard.theme.galaxy.rainbow.R
import maker.LoadingViewPredicate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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
    private fun page(key: String) = ThemePageItem(ThemePageItem.Page(key, key, "pkg.$key", "$key.png"))

    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.row(position: Int): VH =
        createViewHolder(parent, getItemViewType(position)).also { bindViewHolder(it, position) }

    /** J99: rows by item class, an idle footer, the header's banners and theme clicks. */
    @Test
    fun themeAdapterRows() {
        val banners = listOf(HomeBannerItem("a.png"), HomeBannerItem("b.png"))
        val adapter = ThemeAdapter()
        adapter.host = object : ThemeListHost {
            override fun lifecycleOwner(): LifecycleOwner = activity
        }
        val clicked = ArrayList<ThemePageItem>()
        adapter.onThemePageClick = { clicked.add(it) }
        val top = ThemeTopItem(listOf(page("one"), page("two")), ThemeTopItem.BannerData(3, banners))
        adapter.setItems(listOf(top, TitleItem("Hot"), page("galaxy")))
        assertEquals(4, adapter.itemCount)
        assertEquals(R.layout.load_more_view_item, adapter.getItemViewType(3))
        val header = adapter.row(0) as ThemeTopViewHolder
        assertEquals(2, header.bannerAdapter.itemCount())
        assertEquals(3000L, header.binding.bannerView.loopTime)
        assertTrue(header.binding.bannerView.isAutoLoop)
        assertEquals("Hot", (adapter.row(1).itemView as TextView).text.toString())
        adapter.row(2).itemView.performClick()
        assertEquals("galaxy", clicked.single().pageItem.key)
        assertEquals(View.INVISIBLE, adapter.row(3).itemView.visibility)
        adapter.setLoading(true)
        assertEquals(View.VISIBLE, adapter.row(3).itemView.visibility)

        adapter.setItems(listOf(ThemeTopItem(emptyList(), ThemeTopItem.BannerData(3, banners.take(1)))))
        val single = adapter.row(0) as ThemeTopViewHolder
        assertFalse(single.binding.bannerView.isAutoLoop)
        assertFalse(single.binding.bannerView.isScrollable)
    }

    /** J100: the simple list's theme rows report their item; unknown items get the placeholder. */
    @Test
    fun simpleThemeAdapterHolders() {
        val adapter = SimpleThemeAdapter()
        var clicked: ThemePageItem? = null
        adapter.onThemePageClick = { clicked = it }
        val holder = adapter.createViewHolder(parent, R.layout.more_apps_item_no_title) as themes.ThemePageViewHolder
        val item = page("x")
        holder.bind(item)
        holder.itemView.performClick()
        assertSame(item, clicked)
        assertTrue(adapter.createViewHolder(parent, R.layout.loading_item) is viewholder.LoadingViewHolder)
        assertTrue(adapter.createViewHolder(parent, 0) is holders.PlaceholderViewHolder)
    }

    /** J101: a banner row loads its picture; a tap reports the banner. */
    @Test
    fun homeBannerAdapterClick() {
        val adapter = HomeBannerAdapter()
        var clicked: HomeBannerItem? = null
        adapter.onItemClick = { clicked = it }
        adapter.setItems(listOf(HomeBannerItem("a.png", "https://a")))
        adapter.row(0).itemView.performClick()
        assertEquals("https://a", clicked?.link)
    }

    /** J102: placeholders while empty, loading and "more" rows, items bound by the subclass. */
    @Test
    fun baseItemAdapterRows() {
        val bound = ArrayList<Int>()
        val adapter = object : BaseItemAdapter<Item>(R.layout.ad_placeholder_item, 3) {
            override fun createItemViewHolder(parent: ViewGroup) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun bindItem(holder: RecyclerView.ViewHolder, pos: Int) { bound.add(pos) }
        }
        assertEquals(3, adapter.itemCount)
        assertTrue(adapter.row(0) is app.ui.NothingViewHolder)
        var more = 0
        adapter.loadMoreAction = { more++ }
        adapter.setItems(listOf(TitleItem(), LoadingViewItem(true), MoreViewItem()))
        assertEquals(3, adapter.itemCount)
        adapter.row(0)
        assertEquals(listOf(0), bound)
        assertEquals(View.VISIBLE, adapter.row(1).itemView.findViewById<View>(R.id.progressBar).visibility)
        adapter.row(2).itemView.performClick()
        assertEquals(1, more)
    }

    /** J108: promoted apps show as thumbnails that report their item; other rows are ads. */
    @Test
    fun themePageAdapterRows() {
        var clicked: ThemePageItem? = null
        val item = page("app")
        val adapter = ThemePageAdapter(listOf(item, NativeAdItem(null))) { clicked = it }
        assertEquals(R.layout.native_ad_item, adapter.getItemViewType(1))
        adapter.row(0).itemView.performClick()
        assertSame(item, clicked)
        assertTrue(adapter.row(1) is viewholder.NativeAdViewHolder)
    }

    /** J110, J111: the loading predicate matches only loading rows; the tab-ad observer takes any event. */
    @Test
    fun loadingPredicateAndTabAdObserver() {
        assertTrue(LoadingViewPredicate.instance(LoadingViewItem(false)))
        assertFalse(LoadingViewPredicate.instance(TitleItem()))
        val observer = Class.forName("com.bralerix.ui.themes.group.detail.ThemesTabAdChanged")
            .getDeclaredConstructor().apply { isAccessible = true }.newInstance() as LifecycleEventObserver
        activity.lifecycle.addObserver(observer)
        observer.onStateChanged(activity, Lifecycle.Event.ON_RESUME)
    }
}
