/*
 * Robolectric tests of the keyboard's clipboard panel, run through a KeyboardHost whose
 * clipboard_history preference is seeded with a JSON array of entries. The tests check
 * pinned-first ordering, de-duplication of repeated copies, paste on tap, pinning and unpinning,
 * the refusal of a sixth pin, removal, sharing, and the swipe that reveals a row's actions.
 * Persisted state is read back from the same preference.
 */
package app.menu

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import board.BoardManager
import boardtype.BoardType
import com.ikeyboard.theme.galaxy.rainbow.R
import java.time.Duration
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClipboardPanelTest {
    /**
     * Created in each test after seeding, and stopped in tearDown.
     */
    private lateinit var host: KeyboardHost

    /**
     * Builds one history entry as JSON; text is inserted raw, so it must not contain quotes.
     */
    private fun clip(text: String, time: Long, top: Boolean = false) =
        """{"content":"$text","time":$time,"top":$top}"""

    /** Seeds the history, starts the keyboard and opens Menu > Clipboard. */
    private fun open(vararg clips: String): ClipboardPanel {
        // The entries are joined into one JSON array under key items of clipboard_history.
        KeyboardHost.seed("clipboard_history", "items" to clips.joinToString(",", "[", "]"))
        host = KeyboardHost()
        host.click(host.inputView, R.id.kb_toolbar_menu)
        host.click(host.inputView, R.id.menu_clipboard)
        return BoardManager.getBoard(BoardType.BOARD_CLIPBOARD) as ClipboardPanel
    }

    private fun list() = host.inputView.findViewById<RecyclerView>(R.id.coverflow)
    private fun row(i: Int): View {
        // Scrolling and then laying out makes sure the row at i has a bound holder; !! fails the
        // test if not.
        list().scrollToPosition(i)
        host.layout()
        return list().findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun text(i: Int) = row(i).findViewById<TextView>(R.id.tv1).text.toString()
    private fun saved() = JSONArray(host.prefs("clipboard_history").getString("items", "[]"))

    @After
    fun tearDown() = host.stop()

    @Test
    fun copiedTextIsListedPinnedFirstAndRowsSlideOpen() {
        KeyboardHost.seed("clipboard_history", "items" to "[${clip("old", 1000)},${clip("pinned", 500, true)}]")
        host = KeyboardHost()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        // A fresh system clip that is not in the seed should land between the pinned entry and the
        // older one.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "new"))
        host.click(host.inputView, R.id.kb_toolbar_menu)
        host.click(host.inputView, R.id.menu_clipboard)

        // The pinned entry leads despite its older time of 500; new comes before old, which has
        // time 1000.
        assertEquals(listOf("pinned", "new", "old"), (0..2).map { text(it) })
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.iv_clipboard_item_top).visibility)
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.iv_clipboard_item_top).visibility)
        assertEquals(View.GONE, host.inputView.findViewById<View>(R.id.tv_clipboard_empty).visibility)

        // A left swipe over a row leaves its 144dp of actions showing.
        val slide = row(1).findViewById<View>(R.id.rl_clipboard_item)
        val y = row(1).top + 10f
        val t = SystemClock.uptimeMillis()
        // Down at x 300, then moves to 280, 200 and 100, and up at 100, 40 ms apart: a 200 px drag
        // to the left.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 280f, MotionEvent.ACTION_MOVE to 200f,
            MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f).forEachIndexed { i, (action, x) ->
            list().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40L, action, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Even after a 200 px drag, the row settles at 144, checked with half a pixel of
        // tolerance.
        assertEquals(-144f, slide.translationX, 0.5f)
    }

    @Test
    fun copyingTheSameTextAgainMovesItUpWithoutADuplicate() {
        KeyboardHost.seed("clipboard_history", "items" to "[${clip("new", 2000)},${clip("again", 1000)}]")
        host = KeyboardHost()
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText("", "again"))
        // again moves from second to first, and the array keeps two entries, not three.
        assertEquals(listOf("again", "new"), (0 until saved().length()).map { saved().getJSONObject(it).getString("content") })
    }

    @Test
    fun tappingAnEntryPastesItIntoTheEditor() {
        open(clip("hello world", 1000))
        val editor = host.editor()
        row(0).findViewById<View>(R.id.tv1).performClick()
        assertEquals("hello world", editor.text.toString())
    }

    @Test
    fun pinMovesAnEntryToTheTopAndUnpinSortsItBack() {
        val panel = open(clip("a", 3000), clip("b", 2000), clip("c", 1000))
        // Pinning c, the oldest at time 1000, moves it ahead of a and b, which keep their time
        // order.
        host.click(row(2), R.id.button_top)
        assertEquals(listOf("c", "a", "b"), (0..2).map { text(it) })
        assertTrue(panel.repository.getItems().first { it.getContent() == "c" }.isTop())
        // The top flag is saved to the preference as well as held in the repository.
        assertTrue((0 until saved().length()).any { saved().getJSONObject(it).let { o -> o.getString("content") == "c" && o.getBoolean("top") } })

        // Tapping the same button on c, now the first row, unpins it.
        host.click(row(0), R.id.button_top)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.iv_clipboard_item_top).visibility)
        assertEquals(false, panel.repository.getItems().any { it.isTop() })
    }

    @Test
    fun aSixthPinIsRefusedWithAToast() {
        // Five pinned entries, p0 to p4, plus one free entry, which sits at row 5 after the pins.
        open(*Array(5) { clip("p$it", 100L + it, true) }, clip("free", 5000))
        host.click(row(5), R.id.button_top)
        assertEquals(host.ime.getString(R.string.clipboard_top_limited), ShadowToast.getTextOfLatestToast())
        // The refused entry stays unpinned at the bottom.
        assertEquals("free", text(5))
    }

    @Test
    fun removeDropsTheEntryAndShareSendsItsText() {
        open(clip("keep", 2000), clip("drop", 1000))
        host.click(row(1), R.id.button_remove)
        assertEquals(1, list().adapter!!.itemCount)
        assertEquals(1, saved().length())

        host.click(row(0), R.id.button_share)
        // Share starts a chooser whose wrapped EXTRA_INTENT carries the text.
        val chooser = shadowOf(host.ime.application).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("keep", send.getStringExtra(Intent.EXTRA_TEXT))

        host.click(row(0), R.id.button_remove)
        // Removing the last entry shows the empty message.
        assertEquals(View.VISIBLE, host.inputView.findViewById<View>(R.id.tv_clipboard_empty).visibility)
    }
}
