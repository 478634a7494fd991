/*
 * Exercises the theme creator on its own: tab switching, picking rows on its five pages, the font
 * list, saving, the preview panel and the exit prompt. A per-test ContentServer serves a catalog
 * holding one background, and start opens the creator with the current theme and a galaxy
 * TrackSpec. The file also defines pick, which DiyThemeToKeyboardTest imports to switch a page and
 * tap a row by its label.
 */
package com.quaberia.diy.theme.create

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import backend.content.ContentServer
import com.bralerix.plugin.track.TrackSpec
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.complete.DiyThemeCompleteActivity
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import com.quaberia.diy.theme.res.bg.model.BackgroundCurrentThemeItem
import createtheme.DiyPageAdapter
import createtheme.DiyPreviewViewModel
import diy.font.DiyFontAdapter
import diy.preview.DiyPreviewFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import testkit.waitUntil
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sound.SoundManager
import tracker.SettingsStore

/** Opens page [tab] of the creator and taps its row labelled [label]. */
internal fun CreateThemeActivity.pick(tab: Int, label: String) {
    // Passing false turns off smooth scrolling, so the page changes at once rather than through an
    // animation.
    binding.viewPager.setCurrentItem(tab, false)
    // Looks up the page fragment by its ViewPager2 tag on each call, because the fragment or its
    // view may not exist yet; returns null until a TextView row with exactly that label is
    // attached.
    fun row(): View? {
        val list = supportFragmentManager.findFragmentByTag("f$tab")?.view as? RecyclerView ?: return null
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { (it as? TextView)?.text == label }
    }
    waitUntil { row() != null }
    row()!!.performClick()
    // Idling after the click runs the work the click posted, so callers can assert on the
    // ViewModel right away.
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class CreateThemeActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer

    @Before
    fun startServer() {
        val root = tmp.newFolder("catalog")
        File(root, "diy").mkdirs()
        // A 40×30 image filled with one opaque colour, so its width of 40 can be checked after it
        // loads.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336699.toInt()) }
            .compress(Bitmap.CompressFormat.PNG, 100, File(root, "diy/sky.png").outputStream())
        // Sky is the only background in this catalog, with lock 0.
        File(root, "diy/backgrounds.json").writeText("""[{"name":"Sky","url":"diy/sky.png","lock":0}]""")
        server = ContentServer(root).start()
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit()
            .putString("content_server_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call builds a new creator; a test that needs a second one after the first has finished
     * calls it again.
     */
    private fun start(): CreateThemeActivity {
        val spec = TrackSpec().apply { title = "Galaxy"; key = "galaxy" }
        return Robolectric.buildActivity(
            CreateThemeActivity::class.java, CreateThemeActivity.newIntentWithCurrentTheme(app, spec, true)
        ).setup().get()
    }

    private val CreateThemeActivity.b get() = binding
    private val CreateThemeActivity.vm get() = ViewModelProvider(this)[DiyPreviewViewModel::class.java]


    @Test
    fun opensWithTheCurrentThemeAndItsPages() {
        val activity = start()
        val adapter = activity.b.viewPager.adapter as DiyPageAdapter
        // The creator is expected to have five pages and a tab for each.
        assertEquals(5, adapter.itemCount)
        assertEquals(5, activity.b.tabLayout.tabCount)
        // On opening, the selected background is the current-theme item rather than a catalog
        // entry.
        assertTrue(adapter.bgSelectItem is BackgroundCurrentThemeItem)
    }

    @Test
    fun switchingTabsSetsTheEditTypeAndReportsTheTabOnce() {
        val activity = start()
        // Switching to page 3 is expected to set the ViewModel's tab to 3, record "3" in
        // SettingsStore.shownTabs and show that tab's indicator.
        activity.b.viewPager.setCurrentItem(3, false)
        idle()
        assertEquals(3, activity.vm.tab)
        assertTrue(SettingsStore.shownTabs.contains("3"))
        val tab = activity.b.tabLayout.getTabAt(3)!!.customView!!
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.indicator).visibility)
    }

    @Test
    fun pickedPartsGoIntoTheTheme() {
        val activity = start()
        // Picking Click plays sound_standard, and Flat sets border style 0.
        activity.pick(4, "Click")
        assertEquals("sound_standard", SoundManager.getInstance().lastPlayed)
        activity.pick(1, "Flat")
        assertEquals(0, activity.vm.customTheme.keyBorderStyle)
        activity.pick(0, "Sky")
        // The background loads in the background, so the test waits for the bitmap before checking
        // that the Sky image, 40 wide, went into the complete theme.
        waitUntil { activity.vm.backgroundBitmap.value != null }
        assertEquals(40, activity.vm.completeTheme.imageBitmap!!.width)
        assertTrue(activity.vm.hasChanged)
    }

    @Test
    fun fontPageSelectsTheTappedFont() {
        val activity = start()
        activity.b.viewPager.setCurrentItem(2, false)
        idle()
        // requireView throws if the fragment has no view; the idle above gives page 2 the time to
        // create it.
        val list = activity.supportFragmentManager.findFragmentByTag("f2")!!.requireView() as RecyclerView
        waitUntil { list.childCount > 1 }
        // Tapping the second font row is expected to mark that entry selected and set the font
        // name to serif.
        list.getChildAt(1).performClick()
        idle()
        assertTrue((list.adapter as DiyFontAdapter).fonts[1].isSelect)
        assertEquals("serif", activity.vm.customTheme.fontName)
    }

    @Test
    fun saveHandsTheThemeToTheUnlockPage() {
        val unchanged = start()
        // Saving with no changes only finishes the creator; the second creator below picks a part
        // first.
        unchanged.b.tvSave.performClick()
        assertTrue(unchanged.isFinishing)
        val activity = start()
        activity.pick(1, "Outline")
        activity.b.tvSave.performClick()
        assertEquals(DiyThemeCompleteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The complete theme is handed on through diy.PreferenceStore under key_custom_theme, and
        // after the Outline pick on page 1 its unlocked types are expected to leave out "1".
        val theme = diy.PreferenceStore.findValue("key_custom_theme") as DiyCompleteTheme
        assertFalse(theme.unlockedTypes!!.split(",").contains("1"))
    }

    @Test
    fun previewShowsTheTabsPanelAndClosesWithoutLeaving() {
        val activity = start()
        // The preview is opened from page 1, so the panel shows the alpha layout and hides the
        // blur layout.
        activity.b.viewPager.setCurrentItem(1, false)
        activity.b.fbPreview.performClick()
        idle()
        val preview = activity.supportFragmentManager.fragments.filterIsInstance<DiyPreviewFragment>().single()
        val view = preview.requireView()
        assertEquals(View.VISIBLE, activity.b.flPreviewContent.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.diyAlphaLayout).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.diyBlurLayout).visibility)
        // Close hides the preview content while the creator stays open.
        view.findViewById<View>(R.id.ivClose).performClick()
        idle()
        assertEquals(View.GONE, activity.b.flPreviewContent.visibility)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun leavingWithChangesAsksFirst() {
        val activity = start()
        activity.pick(1, "Flat")
        // After a change, back shows the ExitDialog instead of finishing; the negative button then
        // finishes the creator.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("ExitDialog") as androidx.fragment.app.DialogFragment
        idle()
        assertFalse(activity.isFinishing)
        (dialog.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(activity.isFinishing)

        // Without changes, back finishes the creator at once, with no dialog.
        val unchanged = start()
        unchanged.onBackPressedDispatcher.onBackPressed()
        assertTrue(unchanged.isFinishing)
    }
}
