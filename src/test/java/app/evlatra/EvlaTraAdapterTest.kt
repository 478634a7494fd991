/*
 * Robolectric test of the sticker-pack row adapter. Rows show up to three previews plus a count of
 * the remaining stickers and open their pack on click. A recycled row rebound to a pack without
 * stickers clears its old previews.
 */
package app.evlatra

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.bralerix.data.model.ResStickerElement
import com.bralerix.ui.list.StickerResViewItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvlaTraAdapterTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a pack of count stickers with urls files/<key><index>.png; pack("dogs", 2) gives
     * dogs0 and dogs1.
     */
    private fun pack(key: String, count: Int) = StickerResViewItem(StickerResViewItem.Res(
        StickerResViewItem.StickerContent((0 until count).map { ResStickerElement("files/$key$it.png") })))

    @Test
    fun rowsShowPreviewsTheOverflowCountAndOpenThePack() {
        val clicked = ArrayList<String?>()
        val adapter = EvlaTraAdapter { clicked.add(it.res.stickerContent?.stickerConfigs?.first()?.url) }
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter }
        // A parent is given so the list can be measured and laid out.
        FrameLayout(app).addView(list)
        adapter.setItems(listOf(pack("cats", 9), pack("dogs", 2)))
        // Measuring and laying out at 1080 by 1920 pixels creates the row holders and fixes the
        // slot count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // A phone screen gives 4 slots: 3 previews and the overlay with the count of the rest.
        val full = (list.findViewHolderForAdapterPosition(0) as EvlaTraViewHolder).binding
        assertEquals(View.VISIBLE, full.ivPreview3.visibility)
        assertEquals(View.GONE, full.ivPreview4.visibility)
        assertEquals(View.VISIBLE, full.flContainer.visibility)
        // +5 is the 9 stickers less the 4 slots.
        assertEquals("+5", full.tvCount.text.toString())
        val short = (list.findViewHolderForAdapterPosition(1) as EvlaTraViewHolder).binding
        // With 2 stickers, the third preview and the overlay are INVISIBLE, which keeps their
        // space, rather than GONE.
        assertEquals(View.INVISIBLE, short.ivPreview3.visibility)
        assertEquals(View.INVISIBLE, short.flContainer.visibility)
        short.root.performClick()
        assertEquals(listOf<String?>("files/dogs0.png"), clicked)
        // A recycled row given a pack without stickers drops the old previews and reports the new pack.
        val recycled = list.findViewHolderForAdapterPosition(0)!!
        adapter.setItems(listOf(pack("cats", 9), StickerResViewItem(StickerResViewItem.Res(null))))
        // Binding the old holder from position 0 at position 1 imitates recycling; full still
        // points to that holder's binding.
        adapter.bindViewHolder(recycled, 1)
        assertEquals(View.INVISIBLE, full.ivPreview1.visibility)
        assertEquals(View.INVISIBLE, full.flContainer.visibility)
        full.root.performClick()
        assertEquals(listOf("files/dogs0.png", null), clicked)
    }
}
