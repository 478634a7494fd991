/*
 * Binds StickerRecommendAdapter rows for packs of two, seven and four stickers. It checks how many
 * preview images show, the overflow count text, and that a row click hands back that row's own
 * pack. Each row gets a fresh holder, created against a plain FrameLayout parent.
 */
package recommend.sticker

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.bralerix.data.model.Item
import com.bralerix.data.model.ResStickerElement
import com.bralerix.ui.list.StickerResViewItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickerRecommendAdapterTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a pack whose stickers are numbered 1 to n, one image URL each.
     */
    private fun pack(stickers: Int) = StickerResViewItem(
        StickerResViewItem.Res(StickerResViewItem.StickerContent(
            (1..stickers).map { ResStickerElement("http://127.0.0.1:1/s$it.png") }
        ))
    )

    private fun bind(adapter: StickerRecommendAdapter, position: Int): StickerViewHolder {
        val parent = FrameLayout(app)
        // The holder is created for the view type at that position; the cast throws if the adapter
        // returns another holder class.
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)) as StickerViewHolder
        adapter.onBindViewHolder(holder, position)
        return holder
    }

    @Test
    fun rowsShowUpToFourPreviewsAndTheRestAsACount() {
        var clicked: StickerResViewItem? = null
        val seven = pack(7)
        val adapter = StickerRecommendAdapter { clicked = it }
        // The seven-sticker pack sits at position 1 and is kept in seven, so the click can be
        // checked by identity with assertSame.
        adapter.setItems(listOf<Item>(pack(2), seven, pack(4)))

        val two = bind(adapter, 0).binding
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            listOf(two.ivPreview1, two.ivPreview2, two.ivPreview3, two.ivPreview4).map { it.visibility })
        assertEquals(View.GONE, two.flContainer4.visibility)

        val many = bind(adapter, 1)
        // Seven stickers with four previews leaves 7 - 4 = 3, shown as "+3".
        assertEquals("+3", many.binding.tvCount.text.toString())
        assertEquals(View.VISIBLE, many.binding.ivPreview4.visibility)
        many.binding.root.performClick()
        assertSame(seven, clicked)

        val four = bind(adapter, 2).binding
        assertEquals(View.VISIBLE, four.ivPreview4.visibility)
        // With exactly four stickers all four previews show and the count container stays hidden,
        // so the count appears only above four.
        assertEquals(View.GONE, four.flContainer4.visibility)
    }
}
