package com.bralerix.ui.themes.detail.style2

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import backend.content.ContentServer
import com.bralerix.service.PackThemeDownloadService
import com.bralerix.ui.themes.detail.ThemeDetailDialogs
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.adpack.AdPack
import config.ThemeManager
import content.ContentClient
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unlock.DownloadState

@RunWith(RobolectricTestRunner::class)
class ThemeDetailStyle2ActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = Files.createTempDirectory("catalog").toFile()
    private lateinit var server: ContentServer

    @Before
    fun start() {
        File(dir, "files").mkdirs()
        File(dir, "files/galaxy.zip").writeBytes(ByteArray(30000) { it.toByte() })
        File(dir, "theme").mkdirs()
        File(dir, "theme/galaxy.json").writeText("""{"key":"galaxy","pkg_name":"com.theme.galaxy","name":"Galaxy",
            "preview":"files/galaxy.png","download_url":"files/galaxy.zip","lock":2,
            "recommend":[{"key":"rain","name":"Rain","pkg_name":"com.theme.rain","thumb":"files/rain.png"}]}""")
        server = ContentServer(dir).start()
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString(ContentClient.PREF_SERVER_URL, server.url).commit()
        AdPack.showMillis = 0
    }

    @After
    fun stop() = server.stop()

    private fun waitUntil(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun open(key: String) = Robolectric.buildActivity(ThemeDetailStyle2Activity::class.java,
        Intent(app, ThemeDetailStyle2Activity::class.java).putExtra("key", key).putExtra("key_source", "test"))
        .setup().get()

    @Test
    fun opensTheThemeAndItsRecommendations() {
        val page = open("galaxy")
        waitUntil { page.binding.tvName.text == "Galaxy" }
        waitUntil { page.itemAdapter.itemCount == 2 } // the recommendation and one native ad
        assertEquals(app.getString(R.string.unlock_keyboard_theme_hint_text), page.binding.tvThemeStatus.text)
        assertEquals(View.VISIBLE, page.binding.btnUnlock.visibility)
        // A recommended theme opens its own detail page.
        val recycler = page.binding.recyclerList
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        recycler.getChildAt(0).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals("theme_detail_feed", next.getStringExtra("key_source"))
        assertEquals("rain", next.getParcelableExtra<com.bralerix.model.app.Item>("key_item")!!.key)
    }

    @Test
    fun unlocksDownloadsAndAppliesFromThePopup() {
        val page = open("galaxy")
        waitUntil { page.detailViewModel.downloadStatus.value == DownloadState.FAILED }
        page.binding.btnUnlock.performClick()
        // The rewarded ad closes with its reward: the download service is asked for the pack.
        var service: Intent? = null
        waitUntil { shadowOf(app).nextStartedService?.also { service = it } != null }
        assertEquals("files/galaxy.zip", service!!.getStringExtra("url"))
        Robolectric.buildService(PackThemeDownloadService::class.java, service).create().startCommand(0, 1)
        waitUntil { page.detailViewModel.downloadStatus.value == DownloadState.SUCCESS }
        assertTrue(ThemeManager.Holder.instance.downloadFile("com.theme.galaxy").length() == 30000L)
        assertEquals(app.getString(R.string.action_apply_title), page.binding.tvAction.text)
        val popup = page.supportFragmentManager.findFragmentByTag("DownloadDialog") as ThemeDetailDialogs
        val apply = (popup.requireView() as LinearLayout).getChildAt(2) as Button
        assertEquals(View.VISIBLE, apply.visibility)
        apply.performClick()
        val tryout = shadowOf(page).nextStartedActivity
        assertEquals(TryoutKeyboardActivity::class.java.name, tryout.component!!.className)
        assertEquals(3, tryout.getIntExtra("key_tryout_type", 0))
        assertEquals("com.theme.galaxy", tryout.getStringExtra("key_package_name"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun closeButtonLeavesThePage() {
        val page = open("galaxy")
        page.binding.ivClose.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun missingThemeShowsTheErrorAndRetries() {
        val page = open("nothing")
        waitUntil { page.detailViewModel.dataError.value == true }
        assertEquals(View.VISIBLE, page.binding.statusView.visibility)
        File(dir, "theme/nothing.json").writeText("""{"key":"nothing","pkg_name":"com.theme.n","name":"N"}""")
        page.binding.statusView.retryButton.performClick()
        waitUntil { page.binding.tvName.text == "N" }
        // A free theme is ready to download.
        assertEquals(DownloadState.PENDING, page.detailViewModel.downloadStatus.value)
    }
}
