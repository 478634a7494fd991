/*
 * Binds a FontPreviewAdapter with one preview row and two action rows. It checks the preview text
 * and the button label that each CoolFontStatus gives, then checks that clicks reach the listener
 * in order. The file-level suppression lets the test use members the compiler would otherwise
 * report as not visible from here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ui.fonts

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.ikeyboard.theme.galaxy.rainbow.R
import coolfont.CoolFontStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FontPreviewAdapterTest {
    @Test
    fun rowsShowTheTextAndTheActionByStatus() {
        // The row layouts are inflated under AppTheme through this wrapper.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // Preview clicks add the item's text and action clicks add the status, so one list records
        // both kinds in click order.
        val clicked = ArrayList<Any?>()
        val adapter = FontPreviewAdapter(context)
        adapter.listener = object : FontActionListener {
            override fun onPreviewClick(item: PreviewItem?) { clicked.add(item?.text) }
            override fun onActionClick(status: CoolFontStatus) { clicked.add(status) }
        }
        adapter.setItems(listOf(PreviewItem("ⓐⓑⓒ"), ActionItem(CoolFontStatus.DOWNLOAD), ActionItem(CoolFontStatus.LOCK)))
        val parent = FrameLayout(context)
        // Each position gets its own holder, created for its view type and bound at once.
        val holders = (0 until adapter.itemCount).map { i ->
            adapter.onCreateViewHolder(parent, adapter.getItemViewType(i)).also { adapter.onBindViewHolder(it, i) }
        }
        assertEquals("ⓐⓑⓒ", (holders[0] as PreviewViewHolder).binding.tvContent.text.toString())
        assertEquals(context.getString(R.string.download), (holders[1] as ActionViewHolder).binding.btnAction.text.toString())
        // DOWNLOAD maps to the download string and LOCK to the unlock string.
        assertEquals(context.getString(R.string.unlock), (holders[2] as ActionViewHolder).binding.btnAction.text.toString())
        holders[0].itemView.performClick()
        (holders[1] as ActionViewHolder).binding.btnAction.performClick()
        // Only the preview and the DOWNLOAD button are clicked, so LOCK never reaches the list.
        assertEquals(listOf<Any?>("ⓐⓑⓒ", CoolFontStatus.DOWNLOAD), clicked)
    }
}
