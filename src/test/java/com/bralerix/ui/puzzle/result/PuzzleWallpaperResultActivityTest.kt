/*
 * Exercises the puzzle result page: closing it, and setting the made image as wallpaper through
 * PuzzleWallpaperDialog. WallpaperManagerShadow takes the place of the system wallpaper service
 * and keeps each set bitmap keyed by its target flag. That record is cleared before every test, so
 * each test starts with no wallpaper. Every page opens on a saved 9x16 magenta bitmap passed as
 * key_make_result_uri, with a TrackSpec naming the page that opened it. The setAs helper follows
 * one choice from the apply button, through the dialog's applying state, to the fragment result
 * the activity receives; the tests then check which flags got a bitmap.
 */
package com.bralerix.ui.puzzle.result

import android.app.Application
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.bralerix.plugin.track.TrackSpec
import com.ikeyboard.theme.galaxy.rainbow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import maker.WallpaperManagerShadow
import org.robolectric.Shadows.shadowOf
import testkit.resetStaticCaches
import testkit.waitUntil
import org.robolectric.shadows.ShadowToast
import puzzle.wallpaper.PuzzleWallpaperDialog
import tortaren.crop.saveBitmap

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallpaperManagerShadow::class])
class PuzzleWallpaperResultActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetStaticCaches()
        // The shadow's record of set wallpapers is shared across tests, so it is emptied before
        // each one.
        WallpaperManagerShadow.set.clear()
    }

    private fun open(): PuzzleWallpaperResultActivity {
        val uri = saveBitmap(app, Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) })
        val intent = Intent(app, PuzzleWallpaperResultActivity::class.java).putExtra("key_make_result_uri", uri)
        TrackSpec.put(intent, TrackSpec().apply { pageName = "puzzle_edit_page" })
        return Robolectric.buildActivity(PuzzleWallpaperResultActivity::class.java, intent).setup().get()
    }

    /** Opens the set-as dialog from the apply button; the result of the chosen target is returned. */
    private fun setAs(option: Int): String? {
        val activity = open()
        var target: String? = null
        // The dialog reports the chosen target through this fragment result key; the listener
        // keeps the last puzzle_target string it gets.
        activity.supportFragmentManager.setFragmentResultListener("puzzle_wallpaper_set", activity) { _, b ->
            target = b.getString("puzzle_target")
        }
        activity.findViewById<View>(R.id.tvApply).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("PuzzleWallpaperDialog") as PuzzleWallpaperDialog
        // The progress bar as each applying state leaves it (the set may finish within the click).
        val progress = mutableListOf<Int>()
        dialog.viewModel.applying.observeForever { progress += dialog.binding.progressBar.visibility }
        dialog.requireView().findViewById<View>(option).performClick()
        // Two entries mean applying changed twice: on while the wallpaper is being set, then off.
        waitUntil { progress.size == 2 }
        assertEquals(listOf(View.VISIBLE, View.GONE), progress)
        waitUntil { target != null }
        // Accepts any of three signs that the dialog has gone away: it is being removed, it has no
        // dialog, or its dialog is not showing.
        assertTrue(dialog.isRemoving || dialog.dialog == null || !dialog.dialog!!.isShowing)
        assertEquals(activity.getString(R.string.wallpaper_set_success_msg), ShadowToast.getTextOfLatestToast())
        return target
    }

    /**
     * Null means no wallpaper was set for that flag since setUp cleared the record.
     */
    private fun wallpaper(which: Int) = WallpaperManagerShadow.set[which]

    @Test
    fun resultPageClosesFromItsCloseButton() {
        val activity = open()
        activity.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun setAsWallpaperSetsOnlyTheHomeScreen() {
        assertEquals("wallpaper", setAs(R.id.setAsWallpaperTV))
        // Pixel (1,1) of the home wallpaper must be the magenta of the opened image.
        assertEquals(Color.MAGENTA, wallpaper(WallpaperManager.FLAG_SYSTEM)!!.getPixel(1, 1))
        assertNull(wallpaper(WallpaperManager.FLAG_LOCK))
    }

    @Test
    fun setAsBothSetsHomeAndLockScreens() {
        assertEquals("both", setAs(R.id.setAsBothTV))
        assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM))
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK))
    }

    @Test
    fun unreadableImageKeepsTheDialogOpenWithAnError() {
        val activity = open()
        // An empty arguments bundle gives the dialog no image to read, which drives the error
        // path.
        val dialog = PuzzleWallpaperDialog().apply { arguments = android.os.Bundle() }
        dialog.show(activity.supportFragmentManager, "d")
        shadowOf(Looper.getMainLooper()).idle()
        dialog.binding.setAsWallpaperTV.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.wallpaper_set_error_msg) }
        // After the error, the option is still visible and the progress bar is hidden again.
        assertEquals(View.VISIBLE, dialog.binding.setAsWallpaperTV.visibility)
        assertEquals(View.GONE, dialog.binding.progressBar.visibility)
    }
}
