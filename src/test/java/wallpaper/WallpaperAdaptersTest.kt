/*
 * Drives three wallpaper adapters through a laid-out RecyclerView and checks their rows and the
 * callbacks their taps fire. show puts the list in a plain Activity, drains the looper, then
 * measures and lays the list out at 1080 by 4000 so every row of these short lists gets a holder;
 * row fetches a holder by adapter position. The two wallpapers differ in their author and in
 * locked's State(0), which the feed shows as Unlock.
 */
package wallpaper

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.data.model.Item
import com.bralerix.data.model.LoadingViewItem
import com.bralerix.data.model.TitleItem
import com.bralerix.data.model.WallpaperItem
import com.bralerix.data.model.wallpaper.Author
import com.bralerix.data.model.wallpaper.State
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.data.model.wallpaper.WallpaperPreviewItem
import com.bralerix.ui.maker.data.InsStoryTemplate
import maker.LoadingViewPredicate
import maker.MakerFeedAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.wallpaper.WallpaperListAdapter

@RunWith(RobolectricTestRunner::class)
class WallpaperAdaptersTest {
    /**
     * open has a thumbnail and an author; locked has State(0), which the preview row shows as
     * Unlock.
     */
    private val open = Wallpaper("w1", thumbUrl = "t.png", author = Author("Ann"))
    private val locked = Wallpaper("w2", state = State(0))

    /** A laid-out list showing the adapter. */
    private fun show(adapter: RecyclerView.Adapter<*>): RecyclerView {
        // A plain Activity gives the list a window to attach to.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = adapter
        activity.setContentView(list)
        shadowOf(Looper.getMainLooper()).idle()
        // The explicit 4000-pixel-tall layout leaves room for every row here, so
        // findViewHolderForAdapterPosition finds each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /**
     * Throws if the row at that position has not been laid out.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!

    /** Preview rows show three pages, the author and unlock/apply; their action and the cells hand on the wallpaper. */
    @Test
    fun feedRowsHandOnTheirWallpaper() {
        val adapter = WallpaperFeedAdapter()
        // Row 0 is a plain cell; rows 1 and 2 are preview rows for locked and open.
        adapter.items += listOf(WallpaperItem(open), WallpaperPreviewItem(locked), WallpaperPreviewItem(open))
        val clicked = mutableListOf<String>()
        adapter.onWallpaperClick = { clicked += it.key }
        val list = show(adapter)
        val lockedRow = list.row(1) as PreviewViewHolder
        val openRow = list.row(2) as PreviewViewHolder
        assertEquals("Unlock", lockedRow.binding.tvAction.text.toString())
        assertEquals("Apply", openRow.binding.tvAction.text.toString())
        assertEquals("@Ann", openRow.binding.tvAuthorName.text.toString())
        // Each preview row holds three pages.
        assertEquals(3, openRow.binding.previewRV.adapter!!.itemCount)
        lockedRow.binding.tvAction.performClick()
        list.row(0).itemView.performClick()
        // Clicks are recorded in order: the locked row's action gives w2, then the plain cell at
        // row 0 gives w1.
        assertEquals(listOf("w2", "w1"), clicked)
    }

    /** Maker feed rows: title, wallpaper cells (all wallpapers + the tapped one) and puzzle templates. */
    @Test
    fun makerFeedRowsReportTaps() {
        val adapter = MakerFeedAdapter()
        val template = InsStoryTemplate("t1", "t.png")
        // Row 0 is the title, rows 1 and 2 are wallpapers, and row 3 is the template.
        adapter.items += listOf<Item>(TitleItem("New"), WallpaperItem(open), WallpaperItem(locked), template)
        var selected: Pair<List<Wallpaper>, Wallpaper>? = null
        var picked: InsStoryTemplate? = null
        adapter.onItemSelected = { all, w -> selected = all to w }
        adapter.onTemplateClick = { picked = it }
        val list = show(adapter)
        assertEquals("New", (list.row(0).itemView as TextView).text.toString())
        list.row(2).itemView.performClick()
        // Tapping row 2 reports every wallpaper in the feed, in order, together with the tapped
        // one; the title and the template are left out.
        assertEquals(listOf(open, locked) to locked, selected)
        list.row(3).itemView.performClick()
        assertEquals(template, picked)
        // LoadingViewPredicate.instance is true for a LoadingViewItem and false for a TitleItem.
        assertTrue(LoadingViewPredicate.instance(LoadingViewItem(true)))
        assertFalse(LoadingViewPredicate.instance(TitleItem()))
    }

    /** Six placeholders while empty; wallpaper cells report taps with their position. */
    @Test
    fun wallpaperListShowsCells() {
        val adapter = WallpaperListAdapter()
        // An empty adapter reports six placeholder rows; after setItems the count is the two items
        // given.
        assertEquals(6, adapter.itemCount)
        adapter.setItems(listOf(WallpaperItem(open), WallpaperItem(locked)))
        var tapped = -1
        // The listener gets the position as its second argument, so tapping row 1 sets tapped to
        // 1.
        adapter.onItemClickListener = { _, position -> tapped = position }
        val list = show(adapter)
        assertEquals(2, adapter.itemCount)
        list.row(1).itemView.performClick()
        assertEquals(1, tapped)
    }
}
