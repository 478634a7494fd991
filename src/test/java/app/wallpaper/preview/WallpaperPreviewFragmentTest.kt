/*
 * Opens WallpaperDetailNewActivity for wallpapers served by WallpaperCatalog.serve and checks its
 * WallpaperPreviewFragment: loading and setting the home-screen wallpaper, the error page and
 * retry, unlocking through a rewarded ad, a tilt revealing "find more", and the guide overlay
 * keeping its buttons tappable. WallpaperManagerShadow is installed as the shadow of the wallpaper
 * manager and records wallpapers in its set map, indexed by wallpaper flag. stop clears that map
 * and stops any server. Tests reach into the fragment's realBinding, detailViewModel and
 * orientationListener directly.
 */
package app.wallpaper.preview

import android.app.AlertDialog
import android.app.WallpaperManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.isVisible
import backend.content.ContentServer
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.ui.result.WallpaperResultActivity
import com.bralerix.ui.wallpaper.detail.WallpaperDetailNewActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import maker.WallpaperCategoryFragment
import maker.WallpaperCatalog
import maker.WallpaperManagerShadow
import maker.WallpaperCatalog.serve
import maker.WallpaperCatalog.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import repository.WallpaperRepository
import java.time.Duration
import testkit.startMain

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallpaperManagerShadow::class])
class WallpaperPreviewFragmentTest {
    /**
     * A getter, so every access reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Nullable, so stop does nothing when a test never started a server.
     */
    private var server: ContentServer? = null

    @After
    fun stop() {
        server?.stop()
        WallpaperManagerShadow.set.clear()
    }

    /**
     * Passes the wallpaper key, position 1 and source page "wallpaper_page_Hot" to newIntent.
     * setup drives the activity through create, start and resume.
     */
    private fun open(key: String) = Robolectric.buildActivity(
        WallpaperDetailNewActivity::class.java, WallpaperDetailNewActivity.newIntent(app, Wallpaper(key), 1, "wallpaper_page_Hot")
    ).setup()

    /**
     * Throws NoSuchElementException when no WallpaperPreviewFragment has been added.
     */
    private fun WallpaperDetailNewActivity.preview() = supportFragmentManager.fragments.first { it is WallpaperPreviewFragment } as WallpaperPreviewFragment

    /**
     * Reads and removes the next started intent, and gives its class name or null when nothing was
     * started.
     */
    private fun WallpaperDetailNewActivity.startedClass() = shadowOf(this).nextStartedActivity?.component?.className

    /** The wallpaper is fetched and shown with the set button; set as home screen, then the result page. */
    @Test
    fun previewSetsWallpaperThenOpensResult() {
        server = serve()
        val controller = open("w1")
        val preview = controller.get().preview()
        val b = preview.realBinding!!
        // w1 is unlocked, so a finished load shows the set button and hides the unlock button and
        // the loading view.
        waitUntil("loaded") { b.ivSetup.isVisible }
        assertFalse(b.ivUnlock.isVisible)
        assertFalse(b.loadingView.isVisible)
        // The catalog's relative image path is resolved against this server's URL.
        assertEquals(server!!.url + "files/w.png", preview.detailViewModel.wallpaper!!.content.imageUrl)
        assertNotNull(b.wallpaperLayout.contentView)
        b.ivSetup.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Item 0 of the set-as dialog sets only the home screen: FLAG_SYSTEM gets a wallpaper and
        // FLAG_LOCK stays null.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val wallpapers = WallpaperManagerShadow.set
        waitUntil("set") { wallpapers[WallpaperManager.FLAG_SYSTEM] != null }
        assertEquals(null, wallpapers[WallpaperManager.FLAG_LOCK])
        // The result page is expected only after a pause and resume, so the test cycles the
        // activity before reading the started intent.
        controller.pause().resume()
        assertEquals(WallpaperResultActivity::class.java.name, controller.get().startedClass())
        assertTrue(controller.get().isFinishing)
    }

    /** A failed fetch shows the error page; retry loads the wallpaper. */
    @Test
    fun fetchFailureShowsErrorThenRetry() {
        // Serves every catalog file except w1's detail JSON, so the first fetch fails.
        server = serve(WallpaperCatalog.files - "wallpaper/detail/w1.json")
        val b = open("w1").get().preview().realBinding!!
        waitUntil("error") { b.statusView.errorView.isVisible }
        server!!.stop()
        // A second server with the full catalog, so the retry tap can load the wallpaper.
        server = serve()
        b.statusView.retryButton.performClick()
        waitUntil("loaded") { b.ivSetup.isVisible }
        assertFalse(b.statusView.isVisible)
    }

    /** A locked wallpaper unlocks through the rewarded ad, is kept unlocked and goes on to set-as. */
    @Test
    fun lockedWallpaperUnlocksByRewardAd() {
        server = serve()
        val activity = open("w2").get()
        val b = activity.preview().realBinding!!
        // w2 is locked, so a finished load shows the unlock button and no set button.
        waitUntil("loaded") { b.ivUnlock.isVisible }
        assertFalse(b.ivSetup.isVisible)
        b.ivUnlock.performClick()
        // Two seconds of looper time cover the rewarded ad before the unlock completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(b.ivSetup.isVisible)
        // The unlock is stored in WallpaperRepository, and the set_as fragment opens straight
        // after it.
        assertTrue(WallpaperRepository.isUnlocked("w2"))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("set_as"))
    }

    /** Tilting the device reveals "find more", which opens the result page and closes the preview. */
    @Test
    fun tiltRevealsFindMore() {
        server = serve()
        val activity = open("w1").get()
        val preview = activity.preview()
        val b = preview.realBinding!!
        waitUntil("loaded") { b.ivSetup.isVisible }
        // A reading of 90 degrees counts as a tilt and must show tvFindMore.
        preview.orientationListener!!.onOrientationChanged(90)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(b.tvFindMore.isVisible)
        b.tvFindMore.performClick()
        assertEquals(WallpaperResultActivity::class.java.name, activity.startedClass())
        assertTrue(activity.isFinishing)
    }

    /** From the launcher, once the guide shows, a finger's tap on Set opens set-as and on Unlock runs the unlock; a tilt hides the guide. */
    @Test
    fun guideLeavesSetAndUnlockTappable() {
        server = serve()
        val main = startMain().get()
        main.findViewById<View>(R.id.wallpaperIV).performClick()
        // Returns the item view at the given position in the first WallpaperCategoryFragment's
        // list inside WallpaperFragment. It returns null while any link in that chain is missing,
        // so it can be polled.
        fun cell(position: Int) = (main.supportFragmentManager.findFragmentByTag("WallpaperFragment")?.childFragmentManager?.fragments
            ?.firstOrNull { it is WallpaperCategoryFragment }?.view as? RecyclerView)?.findViewHolderForAdapterPosition(position)?.itemView
        // Position 0 opens an unlocked wallpaper, whose guide sits over Set. Position 1 opens a
        // locked one, whose guide sits over Unlock.
        for (position in 0..1) {
            waitUntil("cell") { cell(position) != null }
            cell(position)!!.performClick()
            val activity = Robolectric.buildActivity(WallpaperDetailNewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val b = activity.preview().realBinding!!
            val button = if (position == 0) b.ivSetup else b.ivUnlock
            waitUntil("loaded") { button.isVisible }
            // Gives the guide 300 ms to appear after loading.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertTrue(b.layoutPreviewGuid.isVisible)
            // Touches the button's centre through the decor view instead of calling performClick,
            // so the events pass through the guide overlay as a finger's would.
            val at = IntArray(2).also { button.getLocationInWindow(it) }
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                // Each event uses down time and event time 0 and meta state 0. Only the action and
                // the coordinates differ.
                activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + button.width / 2f, at[1] + button.height / 2f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertNotNull(activity.supportFragmentManager.findFragmentByTag("set_as"))
            activity.preview().orientationListener!!.onOrientationChanged(90)
            // The tilt that opens "find more" must also hide the guide.
            assertFalse(b.layoutPreviewGuid.isVisible)
        }
    }
}
