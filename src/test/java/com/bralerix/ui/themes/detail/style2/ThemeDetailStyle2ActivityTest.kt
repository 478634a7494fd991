/*
 * Tests the style-2 theme detail page against a locally served catalog holding one locked theme
 * with one recommendation and a 30000-byte zip. The page loads the theme by its key extra and
 * fills its name, status and a recycler of recommendations. The tests wait on the page's adapter
 * and on detailViewModel.downloadStatus rather than on fixed delays. The second test follows the
 * unlock, the download service the page starts, the SUCCESS state, and the popup's apply button,
 * which opens the tryout keyboard and finishes the page.
 */
package com.bralerix.ui.themes.detail.style2

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import backend.content.ContentServer
import com.bralerix.ui.themes.DetailTestKit.app
import com.bralerix.ui.themes.DetailTestKit.runDownload
import com.bralerix.ui.themes.DetailTestKit.serve
import com.bralerix.ui.themes.DetailTestKit.waitUntil
import com.bralerix.ui.themes.detail.ThemeDownloadDialog
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import config.ThemeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unlock.DownloadState

@RunWith(RobolectricTestRunner::class)
class ThemeDetailStyle2ActivityTest {
    private lateinit var server: ContentServer

    @Before
    fun start() {
        server = serve(mapOf("theme/galaxy.json" to """{"key":"galaxy","pkg_name":"com.theme.galaxy","name":"Galaxy",
            "preview":"files/galaxy.png","download_url":"files/galaxy.zip","lock":2,
            "recommend":[{"key":"rain","name":"Rain","pkg_name":"com.theme.rain","thumb":"files/rain.png"}]}"""),
            listOf("galaxy"))
    }

    @After
    fun stop() = server.stop()

    private fun open() = Robolectric.buildActivity(ThemeDetailStyle2Activity::class.java,
        Intent(app, ThemeDetailStyle2Activity::class.java).putExtra("key", "galaxy")).setup().get()

    @Test
    fun showsTheThemeOpensARecommendationAndCloses() {
        val page = open()
        waitUntil { page.itemAdapter.itemCount == 2 } // the recommendation and one native ad
        assertEquals("Galaxy", page.binding.tvName.text.toString())
        assertEquals(app.getString(R.string.unlock_keyboard_theme_hint_text), page.binding.tvThemeStatus.text)
        val recycler = page.binding.recyclerList
        // The recycler needs an exact size and a layout before its children exist to be clicked.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        // Child 0 is the recommendation; it opens the next detail page with source
        // theme_detail_feed and the item key rain.
        recycler.getChildAt(0).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals("theme_detail_feed", next.getStringExtra("key_source"))
        assertEquals("rain", next.getParcelableExtra<com.bralerix.model.app.Item>("key_item")!!.key)
        page.binding.ivClose.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun unlocksDownloadsAndAppliesFromThePopup() {
        val page = open()
        // Waits for the page to settle on FAILED, the state it is in here with nothing downloaded,
        // before pressing unlock.
        waitUntil { page.detailViewModel.downloadStatus.value == DownloadState.FAILED }
        page.binding.btnUnlock.performClick()
        // The rewarded ad closes with its reward and the pack downloads.
        assertEquals("files/galaxy.zip", runDownload())
        waitUntil { page.detailViewModel.downloadStatus.value == DownloadState.SUCCESS }
        // The downloaded file's length equals the 30000 zero bytes the server wrote for
        // galaxy.zip.
        assertEquals(30000L, ThemeManager.Holder.instance.downloadFile("com.theme.galaxy").length())
        assertEquals(app.getString(R.string.action_apply_title), page.binding.tvAction.text)
        val popup = page.supportFragmentManager.findFragmentByTag("DownloadDialog") as ThemeDownloadDialog
        ((popup.requireView() as LinearLayout).getChildAt(2) as Button).performClick()
        val tryout = shadowOf(page).nextStartedActivity
        assertEquals(TryoutKeyboardActivity::class.java.name, tryout.component!!.className)
        assertEquals(3, tryout.getIntExtra("key_tryout_type", 0))
        assertEquals("com.theme.galaxy", tryout.getStringExtra("key_package_name"))
        assertTrue(page.isFinishing)
    }
}
