package com.bralerix.ui.themes.group

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.ralvetra.unlock.RalveTraUnlockFragment
import backend.content.ContentServer
import com.bralerix.service.PackThemeDownloadService
import com.bralerix.ui.themes.group.keyboard.RalveTraKeyboardDetailFragment
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.bralerix.ui.weiget.StatusPageView
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.adpack.AdPack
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

@RunWith(RobolectricTestRunner::class)
class ThemePackActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = Files.createTempDirectory("catalog").toFile()
    private lateinit var server: ContentServer

    @Before
    fun start() {
        File(dir, "files").mkdirs()
        File(dir, "files/kb.zip").writeBytes(ByteArray(20000))
        File(dir, "pack").mkdirs()
        val glyphs = (0 until 26).joinToString("") { String(Character.toChars(0x24D0 + it)) }
        File(dir, "pack/p1.json").writeText("""{"key":"p1","title":"Pack","lock":{"type":2},
            "keyboard":{"pkg":"com.pack.kb","preview":"files/kb.png","url":"files/kb.zip"},
            "wallContent":{"imageUrl":"files/home.png"},"lockContent":{"imageUrl":"files/lock.png"},
            "fontContent":{"preText":"Hello","mapping":"$glyphs"}}""")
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

    private fun open(key: String) = Robolectric.buildActivity(ThemePackActivity::class.java,
        Intent(app, ThemePackActivity::class.java).putExtra(ThemePackActivity.KEY_PACK, key)).setup().get()

    private fun keyboardTab(page: ThemePackActivity) =
        page.supportFragmentManager.findFragmentByTag("keyboard") as RalveTraKeyboardDetailFragment

    private fun panel(page: ThemePackActivity) =
        page.supportFragmentManager.findFragmentByTag("unlock_panel") as RalveTraUnlockFragment

    @Test
    fun unlockPanelUnlocksDownloadsAndAppliesTheKeyboard() {
        val page = open("p1")
        waitUntil { page.supportFragmentManager.findFragmentByTag("unlock_panel")?.view != null }
        val tab = keyboardTab(page).binding
        assertEquals(View.VISIBLE, tab.flContentLayout.visibility)
        assertEquals(View.VISIBLE, tab.btnUnlock.visibility)
        val rows = panel(page).viewBinding.rvPack.adapter as RecyclerView.Adapter<*>
        assertEquals(3, rows.itemCount) // keyboard, wallpaper, cool font
        panel(page).viewBinding.flUnlock.performClick()
        // The rewarded ad unlocks the pack; the keyboard then downloads and applies by itself.
        var service: Intent? = null
        waitUntil { shadowOf(app).nextStartedService?.also { service = it } != null }
        assertEquals(View.VISIBLE, panel(page).viewBinding.unlockGroup.visibility)
        Robolectric.buildService(PackThemeDownloadService::class.java, service).create().startCommand(0, 1)
        var tryout: Intent? = null
        waitUntil { shadowOf(page).nextStartedActivity?.also { tryout = it } != null }
        assertEquals(TryoutKeyboardActivity::class.java.name, tryout!!.component!!.className)
        assertEquals("com.pack.kb", tryout!!.getStringExtra("key_package_name"))
        assertEquals(20, tryout!!.getIntExtra("key_tryout_type", 0))
    }

    @Test
    fun keyboardTabUnlockAndWallpaperTab() {
        val page = open("p1")
        waitUntil { page.supportFragmentManager.findFragmentByTag("unlock_panel")?.view != null }
        panel(page).viewBinding.viewDismiss.performClick()
        waitUntil { page.supportFragmentManager.findFragmentByTag("unlock_panel") == null }
        keyboardTab(page).binding.btnUnlock.performClick()
        waitUntil { shadowOf(app).nextStartedService != null }
        val tabs = page.findViewById<TabLayout>(R.id.packTabs)
        tabs.getTabAt(1)!!.select()
        waitUntil { page.supportFragmentManager.findFragmentByTag("wallpaper")!!.isVisible }
        assertTrue(keyboardTab(page).isHidden)
    }

    @Test
    fun missingPackShowsTheError() {
        val page = open("none")
        waitUntil { page.findViewById<StatusPageView>(R.id.packStatus).errorView.visibility == View.VISIBLE }
        assertEquals(View.GONE, page.findViewById<View>(R.id.packContent).visibility)
    }
}
