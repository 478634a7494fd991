/*
 * Tests the wallpaper tab of the main screen and the puzzle maker against catalogs served by
 * WallpaperCatalog.serve: tabs built from categories, analytics logs, the error and retry path,
 * wallpaper previews, the partner entry and the puzzle launches. Each test keeps its server in
 * server so stop can shut it, and stop also resets the puzzle_banner remote config value to empty,
 * so a banner set by one test does not carry into the next. Assertions read fragment bindings,
 * recorded started activities and ShadowLog lines tagged Analytics.
 */
package maker

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.content.ContentServer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.ui.PartnerWebPageActivity
import com.bralerix.ui.main.MainActivity
import com.bralerix.ui.maker.data.InsStoryTemplate
import com.bralerix.ui.puzzle.create.PuzzleWallpaperActivity
import com.bralerix.ui.wallpaper.detail.WallpaperDetailNewActivity
import maker.WallpaperCatalog.serve
import maker.WallpaperCatalog.waitUntil
import org.junit.After
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import puzzle.PuzzleActivity
import status.LoadState

@RunWith(RobolectricTestRunner::class)
class HomeWallpaperFragmentTest {
    /**
     * A getter, so each read asks RuntimeEnvironment again instead of keeping one instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Nullable so stop also works in a test that started no server.
     */
    private var server: ContentServer? = null

    @After
    fun stop() {
        server?.stop()
        FirebaseRemoteConfig.getInstance().activate(mapOf("puzzle_banner" to ""))
    }

    /** The wallpaper tab of the main screen, opened by its deep link. */
    private fun open(): HomeWallpaperFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, 1, -1)).setup().get()
        // The tab is found by its tag in the main activity's fragment manager; the cast fails if
        // that tag holds something else.
        return main.supportFragmentManager.findFragmentByTag("WallpaperFragment") as HomeWallpaperFragment
    }

    /**
     * Returns the tab titles in order, read through the tab layout's tab list.
     */
    private fun HomeWallpaperFragment.tabs() = realBinding!!.tabLayout.let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /**
     * A page counts as reported when some Analytics log message starts with the page name followed
     * by /show.
     */
    private fun reported(page: String) = ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("$page/show") }

    /**
     * Reads the next started intent recorded on the application's shadow.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /** Server categories plus DIY become tabs, the shown tab is reported, a tab type selects its tab. */
    @Test
    fun categoriesBecomeReportedTabs() {
        server = serve()
        val fragment = open()
        // Three tabs means the two served categories plus DIY.
        waitUntil("tabs") { fragment.tabs().size == 3 }
        val b = fragment.realBinding!!
        assertEquals(listOf("Hot", "Live", "DIY"), fragment.tabs())
        assertTrue(b.tabContainer.isVisible)
        assertFalse(b.categoryStatusView.isVisible)
        assertTrue(reported("wallpaper_page_Hot"))
        b.tabLayout.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(reported("wallpaper_page_Live"))
        // Tab type 8 is expected to move the pager to page 2, the DIY tab.
        fragment.scrollToTabType(8)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, b.viewPager2.currentItem)
        // With its view made again, which loads the tabs again, a tab tap reports its page once.
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitUntil("tabs again") { ViewModelProvider(fragment)[HomeWallpaperViewModel::class.java].loadStateLiveData.value == LoadState.COMPLETE }
        shadowOf(Looper.getMainLooper()).idle()
        // The log is cleared once the reload is done, so only the tap below can add a
        // wallpaper_page_ line; exactly one is expected.
        ShadowLog.clear()
        fragment.realBinding!!.tabLayout.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").count { it.msg.startsWith("wallpaper_page_") })
    }

    /** No categories shows the error page; retry loads them once served. */
    @Test
    fun missingCategoriesShowErrorThenRetry() {
        // Serves every catalog file except the category list, so loading the categories fails.
        server = serve(WallpaperCatalog.files - "wallpaper/categories.json")
        val fragment = open()
        val status = fragment.realBinding!!.categoryStatusView
        waitUntil("error") { status.errorView.isVisible }
        assertEquals(0, fragment.realBinding!!.tabLayout.tabCount)
        // The first server is stopped and a full one started before retry, so the retry loads the
        // categories and hides the status view.
        server!!.stop()
        server = serve()
        status.retryButton.performClick()
        waitUntil("tabs") { fragment.tabs().size == 3 }
        assertFalse(status.isVisible)
    }

    /** A category page lists its wallpapers with their server images; tapping one opens its preview. */
    @Test
    fun categoryWallpaperOpensPreview() {
        server = serve()
        val fragment = open()
        // Waits for a category page whose adapter holds two wallpapers, then uses the first
        // category page's list.
        waitUntil("page") { fragment.childFragmentManager.fragments.any { (it as? WallpaperCategoryFragment)?.adapter?.itemCount == 2 } }
        val list = fragment.childFragmentManager.fragments.first { it is WallpaperCategoryFragment }.view as RecyclerView
        waitUntil("cells") { list.findViewHolderForAdapterPosition(1) != null }
        // Waits until the second cell's image has loaded as a bitmap, not just until the cell
        // exists.
        waitUntil("thumbnail") { (list.findViewHolderForAdapterPosition(1)!!.itemView as ImageView).drawable is BitmapDrawable }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = started()
        assertEquals(WallpaperDetailNewActivity::class.java.name, intent.component!!.className)
        // Tapping the second cell opens the preview for the wallpaper with key w2.
        assertEquals("w2", intent.getParcelableExtra<Wallpaper>("extra_preview_wallpaper")!!.key)
    }

    /** The AppLuck entry shows its icon and opens the partner page on tap. */
    @Test
    fun partnerEntryOpensPartnerPage() {
        server = serve()
        val entry = open().realBinding!!.ivPartnerEntry
        waitUntil("entry") { entry.isVisible }
        entry.performClick()
        val intent = started()
        assertEquals(PartnerWebPageActivity::class.java.name, intent.component!!.className)
        // The partner page is opened with the URL given for the entry in its extra_url.
        assertEquals("https://partner.example/offer", intent.getStringExtra("extra_url"))
    }

    /** The puzzle banner (remote config) and the more button open the puzzle maker. */
    @Test
    fun bannerAndMoreOpenPuzzleMaker() {
        server = serve()
        // The banner value is activated before the tab is opened, and the test expects the banner
        // to be visible right after open.
        FirebaseRemoteConfig.getInstance().activate(mapOf("puzzle_banner" to server!!.url + "files/banner.mp4"))
        val b = open().realBinding!!
        assertTrue(b.cvBanner.isVisible)
        b.cvBanner.performClick()
        // The banner opens the maker with source showcase_gallery and the more button with
        // app_more, so the two launches are told apart by that extra.
        assertEquals("showcase_gallery", started().getStringExtra("key_source"))
        b.appMore.performClick()
        val intent = started()
        assertEquals(PuzzleActivity::class.java.name, intent.component!!.className)
        assertEquals("app_more", intent.getStringExtra("key_source"))
    }

    /** The puzzle maker lists the server's templates; a template opens the puzzle editor with it. */
    @Test
    fun puzzleMakerOpensEditorWithTemplate() {
        server = serve()
        val activity = Robolectric.buildActivity(PuzzleActivity::class.java).setup().get()
        // The puzzle maker's first fragment is the template gallery, reused as a
        // WallpaperCategoryFragment.
        val gallery = activity.supportFragmentManager.fragments.first() as WallpaperCategoryFragment
        val list = gallery.view as RecyclerView
        waitUntil("template") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PuzzleWallpaperActivity::class.java.name, intent.component!!.className)
        // The first template is expected to reach the editor with its slot count of 2.
        assertEquals(2, intent.getParcelableExtra<InsStoryTemplate>("extra_from_story_template")!!.slots)
    }
}
