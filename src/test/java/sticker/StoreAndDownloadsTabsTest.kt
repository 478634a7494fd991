/*
 * Drives the main screen, from the launcher on, through the Stickers tab's pages (packs, sounds,
 * groups) and the Mine tab. It runs against a catalog written to a temporary folder and served by
 * ContentServer. Before each test, static caches are cleared and a new server is started, with its
 * URL put in the default preferences; after each test the server is stopped. Helpers tap a
 * main-screen button and return its fragment by tag, wait for a child page of StickerStoreFragment
 * to get a view, and wait for a RecyclerView row before clicking it. Every wait goes through
 * waitUntil, which drains the main looper while background loads finish.
 */
package sticker

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.soundlist.SoundListFragment
import backend.content.ContentServer
import com.bralerix.model.app.Item
import com.bralerix.sound.ui.SoundDetailActivity
import com.bralerix.ui.britenix.detail.BritenixDetailActivity
import com.bralerix.ui.britenix.list.BritenixListFragment
import com.bralerix.ui.main.MainActivity
import com.bralerix.ui.themes.DetailTestKit
import com.bralerix.ui.themes.detail.ThemeDetailActivity
import com.bralerix.ui.themes.detail.style2.ThemeDetailStyle2Activity
import com.bralerix.ui.weiget.StatusPageView
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import content.ContentClient
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shareit.ShareItFragment
import testkit.resetStaticCaches
import testkit.startMain
import testkit.waitUntil
import unlock.DownloadState

/** The main screen's Stickers and Mine tabs, from the launcher on, over a catalog served by the content-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class StoreAndDownloadsTabsTest {
    /**
     * TemporaryFolder gives each test its own catalog folder.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer

    @Before
    fun serve() {
        // Clears statics kept from an earlier test's Application before this test's activities
        // start.
        resetStaticCaches()
        val root = tmp.newFolder("catalog")
        // stickers/packs.json holds three packs, which the first test sees split as two in
        // topAdapter and one in moreAdapter; britenix/groups.json holds two groups, and the second
        // (key life, type 3) is the one tapped.
        mapOf(
            "stickers/packs.json" to """[{"stickers":["files/a.png","files/b.png"]},{"stickers":["files/c.png"]},{"stickers":["files/d.png"]}]""",
            "sounds/page_1.json" to """[{"key":"rain","name":"Rain","type":5,"download_url":"sounds/rain.ogg"}]""",
            "britenix/groups.json" to """[{"key":"smile","title":"Smiles","type":1},{"key":"life","title":"Life","type":3}]""",
            "theme/galaxy.json" to """{"key":"galaxy","pkg_name":"com.theme.galaxy","name":"Galaxy","download_url":"files/galaxy.zip"}""",
            "files/galaxy.zip" to "pack",
        ).forEach { (path, text) -> File(root, path).apply { parentFile!!.mkdirs() }.writeText(text) }
        // The retry test restarts on server.port, so the URL stored in preferences still reaches
        // the new server.
        server = ContentServer(root).start()
        // commit writes synchronously, so the URL is stored before any activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ContentClient.PREF_SERVER_URL, server.url).commit()
    }

    @After
    fun stop() = server.stop()

    /**
     * The store's pages are child fragments that may be created later; the loop waits until one of
     * type T exists and has a view, and it keeps that fragment in page, so page!! is set once the
     * condition holds.
     */
    private inline fun <reified T : Fragment> StickerStoreFragment.page(): T {
        var page: T? = null
        waitUntil { childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.also { page = it }?.view != null }
        return page!!
    }

    /** Taps the main screen's [button] and gives the page it shows, [tag]. */
    private inline fun <reified T : Fragment> MainActivity.tab(button: Int, tag: String): T {
        // idle lets the fragment transaction started by the click commit, so findFragmentByTag can
        // find the page; the cast fails if no fragment of type T has that tag.
        findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentByTag(tag) as T
    }

    private fun RecyclerView.tapRow(position: Int) {
        // A row has a holder only after the adapter has data and the list has laid it out; without
        // this wait the holder below could be null.
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun stickersTabShowsPacksSoundsAndGroupsAndOpensThem() {
        val controller = startMain()
        val main = controller.get()
        val store = main.tab<StickerStoreFragment>(R.id.themeIV, "StickerStoreFragment")
        val tabs = store.binding.tabLayout
        // The tabs are in a fixed order: index 1 is Sounds and index 2 is Kaomoji, and both
        // indexes are used below.
        assertEquals(listOf("Stickers", "Sounds", "Kaomoji"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val packs = store.page<StickerPackFragment>()
        // Three packs are served: two land in topAdapter and one in moreAdapter.
        waitUntil { packs.moreAdapter.itemCount == 1 }
        assertEquals(2, packs.topAdapter.itemCount)

        tabs.getTabAt(1)!!.select()
        val sounds = store.page<SoundListFragment>()
        waitUntil { sounds.adapter!!.items.isNotEmpty() }
        sounds.binding.recyclerView.tapRow(0)
        // nextStartedActivity returns the oldest recorded start and removes it, so each read gets
        // the next one.
        val sound = shadowOf(main).nextStartedActivity
        assertEquals(SoundDetailActivity::class.java.name, sound.component!!.className)

        // The main screen's key_child_tab picks the child page.
        controller.newIntent(MainActivity.createIntent(main, 2))
        val groups = store.page<BritenixListFragment>()
        assertEquals(2, store.binding.viewPager2.currentItem)
        waitUntil { groups.adapter.itemCount == 2 }
        // Row 1 is the group life of type 3, so res_key and res_type below come from the tapped
        // row.
        groups.requireView().findViewById<RecyclerView>(R.id.recyclerView).tapRow(1)
        val group = shadowOf(main).nextStartedActivity
        assertEquals(BritenixDetailActivity::class.java.name, group.component!!.className)
        assertEquals("life", group.getStringExtra("res_key"))
        assertEquals(3, group.getIntExtra("res_type", 0))
    }

    /** With the server stopped the Stickers and Kaomoji pages show the error; once it is back, Retry loads them. */
    @Test
    fun stickerAndKaomojiPagesRetryOnceTheServerIsBack() {
        // Stopped before the app starts, so the first loads on both pages fail.
        server.stop()
        val main = startMain().get()
        val store = main.tab<StickerStoreFragment>(R.id.themeIV, "StickerStoreFragment")
        val packs = store.page<StickerPackFragment>()
        store.binding.tabLayout.getTabAt(2)!!.select()
        val groups = store.page<BritenixListFragment>()
        val status = listOf(packs, groups).map { it.requireView().findViewById<StatusPageView>(R.id.statusPage) }
        waitUntil { status.all { it.errorView.isVisible && it.retryButton.isVisible } }
        // Restarts over the same folder on the same port, so the URL already in preferences
        // reaches the server again.
        server = ContentServer(File(tmp.root, "catalog"), server.port).start()
        status.forEach { it.retryButton.performClick() }
        waitUntil { packs.moreAdapter.itemCount == 1 && groups.adapter.itemCount == 2 }
        // Once the retries succeed, both status views are hidden.
        assertFalse(status.any { it.isVisible })
    }

    @Test
    fun mineTabListsAThemeDownloadedOnItsDetailPageAndOpensItsTryout() {
        val controller = startMain()
        val main = controller.get()
        val mine = main.tab<ShareItFragment>(R.id.myAppIV, "MyFragment")
        // Nothing has been downloaded yet, so the empty text shows.
        assertTrue(mine.binding.tvEmpty.isVisible)

        // Main is paused while the detail page runs in front, and resumed afterwards; Mine then
        // shows the theme with no further wait.
        controller.pause()
        val detail = Robolectric.buildActivity(ThemeDetailStyle2Activity::class.java,
            ThemeDetailActivity.newIntent(main, Item().apply { key = "galaxy" }, 0)).setup().get()
        // The download can start once the status reads PENDING.
        waitUntil { detail.detailViewModel.downloadStatus.value == DownloadState.PENDING }
        detail.binding.tvAction.performClick()
        DetailTestKit.runDownload()
        waitUntil { detail.detailViewModel.downloadStatus.value == DownloadState.SUCCESS }
        controller.resume()

        // The name Galaxy comes from theme/galaxy.json, and its pkg_name comes back as
        // key_package_name in the tryout intent.
        assertEquals(listOf("Galaxy"), mine.adapter.items.map { it.name })
        assertFalse(mine.binding.tvEmpty.isVisible)
        mine.binding.recyclerView.tapRow(0)
        val tryout = shadowOf(main).nextStartedActivity
        assertEquals(TryoutKeyboardActivity::class.java.name, tryout.component!!.className)
        assertEquals("com.theme.galaxy", tryout.getStringExtra("key_package_name"))
    }
}
