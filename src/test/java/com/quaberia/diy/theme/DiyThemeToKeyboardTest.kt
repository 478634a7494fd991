/*
 * Runs the DIY theme route end to end against a local ContentServer: from the tryout page's DIY
 * row into the creator, through background, key opacity, font, text colour, border, effect and
 * sound picks, then the unlock page and the finish page, and last the keyboard host that wears the
 * applied theme. A second test saves only the unlocked parts when the picked background has a
 * nonzero lock. startServer builds the catalog in a per-test temporary folder and stores the
 * server URL before any activity is built, and stopServer shuts the server after each test.
 */
package com.quaberia.diy.theme

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.menu.KeyboardHost
import backend.content.ContentServer
import board.BoardManager
import boardtype.BoardType
import com.bralerix.plugin.track.TrackSpec
import com.bralerix.tortaren.DiyThemeSaveActivity
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.complete.DiyPartSaveActivity
import com.quaberia.diy.theme.complete.DiyThemeCompleteActivity
import com.quaberia.diy.theme.create.CreateThemeActivity
import com.quaberia.diy.theme.create.pick
import com.quaberia.diy.theme.preview.layout.DiyButtonAlphaLayout
import createtheme.DiyPreviewViewModel
import diy.font.DiyFontAdapter
import inputboard.InputBoard
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sound.SoundManager
import testkit.waitUntil
import themesave.ThemeSaver
import sound.SoundPrefs
import viewmodel.DiyThemeCompleteViewModel
import viewmodel.DiyThemeViewModelFactory

@RunWith(RobolectricTestRunner::class)
class DiyThemeToKeyboardTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer

    /**
     * Writes a fully transparent width×10 PNG; the widths differ per file so later checks can tell
     * which image became the background.
     */
    private fun png(root: File, path: String, width: Int) = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888)
        .compress(Bitmap.CompressFormat.PNG, 100, File(root, path).outputStream())

    @Before
    fun startServer() {
        val root = tmp.newFolder("catalog")
        File(root, "diy").mkdirs()
        // current.png is 20 pixels wide and sky.png 40; the Night entry reuses current.png with
        // lock 2, while Sky has lock 0.
        png(root, "diy/current.png", 20)
        png(root, "diy/sky.png", 40)
        File(root, "diy/round.ttf").writeText("font")
        File(root, "diy/backgrounds.json").writeText(
            """[{"name":"Sky","url":"diy/sky.png","lock":0},{"name":"Night","url":"diy/current.png","lock":2}]""")
        // The single font entry, Round, uses current.png as its preview and round.ttf as its file.
        File(root, "diy/fonts.json").writeText("""[{"name":"Round","preview":"diy/current.png","url":"diy/round.ttf"}]""")
        server = ContentServer(root).start()
        // The app's default shared preferences file is named after the package with a _preferences
        // suffix; commit() writes synchronously, so the URL is stored before the activities read
        // it.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit()
            .putString("content_server_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Each read asks the activity's ViewModelProvider, which returns the instance stored in that
     * activity's store.
     */
    private val CreateThemeActivity.vm get() = ViewModelProvider(this)[DiyPreviewViewModel::class.java]


    /**
     * Enables this app's input method and makes it the default, so the tryout page treats the
     * keyboard as set up and shows its DIY row.
     */
    private fun setUpKeyboard() {
        val info = InputMethodInfo(app.packageName, "com.android.inputmethod.latin.LatinIME", "Keyboard", null)
        shadowOf(app.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(info))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, info.id)
    }

    @Test
    fun pickedThemeIsSavedAppliedAndWornByTheKeyboard() {
        setUpKeyboard()
        // The keyboard wears the online theme "galaxy", whose preview is its background.
        KeyboardHost.seed("keyboard_themes", "downloaded" to """[{"key":"galaxy","name":"Galaxy","preview":"diy/current.png"}]""")
        val spec = TrackSpec().apply { title = "Galaxy"; key = "galaxy" }
        val tryout = Robolectric.buildActivity(TryoutKeyboardActivity::class.java,
            TryoutKeyboardActivity.createPackageIntent(app, "com.theme.galaxy", "detail", spec)).setup().get()
        val list = tryout.binding.recyclerList
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The second row of the tryout list is the DIY row; its tap starts the creator.
        list.getChildAt(1).performClick()
        // The creator is built from the intent the tryout page started, so it gets the tryout
        // page's extras.
        val creator = Robolectric.buildActivity(CreateThemeActivity::class.java, shadowOf(tryout).nextStartedActivity).setup().get()

        // Picking Current and then Sky, and waiting for widths 20 and then 40, shows that each
        // pick replaced the background bitmap; the second wait can only pass once the Sky image
        // has loaded.
        creator.pick(0, "Current")
        waitUntil { creator.vm.backgroundBitmap.value?.width == 20 }
        creator.pick(0, "Sky")
        waitUntil { creator.vm.backgroundBitmap.value?.width == 40 }
        creator.binding.viewPager.setCurrentItem(1, false)
        creator.binding.fbPreview.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val preview = creator.binding.flPreviewContent
        // One DPAD_LEFT press on the alpha seek bar in the preview panel is expected to leave
        // keyBorderOpacity at 242.
        preview.findViewById<DiyButtonAlphaLayout>(R.id.diyAlphaLayout).seekBar
            .onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals(242, creator.vm.customTheme.keyBorderOpacity)
        creator.binding.viewPager.setCurrentItem(2, false)
        // The fragment is looked up again on every call because ViewPager2's FragmentStateAdapter
        // tags its page fragments "f" plus the item id, and the page's view may not exist yet.
        val fonts = { creator.supportFragmentManager.findFragmentByTag("f2")?.view as? RecyclerView }
        // Waits until at least five rows exist, so index 4 can be read and clicked.
        waitUntil { (fonts()?.childCount ?: 0) > 4 }
        val round = (fonts()!!.adapter as DiyFontAdapter).fonts[4]
        assertEquals(server.url.trimEnd('/') + "/diy/current.png", round.info.font!!.url)
        fonts()!!.getChildAt(4).performClick()
        waitUntil { creator.vm.customTheme.fontName == "Round" }
        // The third child of the preview's font layout is expected to set the text colour to red.
        preview.findViewById<ViewGroup>(R.id.diyFontLayout).getChildAt(2).performClick()
        assertEquals(Color.RED, creator.vm.customTheme.textColor)
        creator.pick(1, "Outline")
        creator.pick(3, "Ring")
        creator.pick(4, "Click")

        creator.binding.tvSave.performClick()
        val complete = Robolectric.buildActivity(DiyThemeCompleteActivity::class.java, shadowOf(creator).nextStartedActivity).setup().get()
        complete.binding.btnAction.performClick()
        // Moves the main looper's clock 1.5 s forward, so delayed work started by the button can
        // run before the page is polled for finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitUntil { complete.isFinishing }
        val finishIntent = shadowOf(complete).nextStartedActivity
        val finish = Robolectric.buildActivity(DiyThemeSaveActivity::class.java, finishIntent).setup().get()
        // The factory is given the finish intent, and the provider returns the model held in the
        // finish page's store.
        val finishModel = ViewModelProvider(finish, DiyThemeViewModelFactory(finishIntent))[DiyThemeCompleteViewModel::class.java]
        // Waits until both the theme state and the purchase data have arrived, because the preview
        // and the Apply button rely on them.
        waitUntil { finishModel.themeState != null && finishModel.purchaseLiveData.value != null }
        // One keyboard on the finish page: the DIY board, in the picked font.
        val font = Typeface.createFromFile(File(app.filesDir, "diy_fonts/Round.ttf"))
        // findViewsWithText collects every view whose text matches q; single() then asserts that
        // the finish page holds exactly one keyboard preview.
        val qs = ArrayList<View>().also { finish.binding.themePreview.root.findViewsWithText(it, "q", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(font, (qs.single() as TextView).typeface)
        val host = KeyboardHost() // open before Apply: worn once shown again
        finish.binding.tvDiyThemeSaveApply.performClick()
        host.showAgain()
        // A 40-pixel-wide background means the keyboard wears the Sky image, the last background
        // picked.
        assertEquals(40, ((host.inputView.background as BitmapDrawable).bitmap.width))
        // Walks from the input board's view to the first child of the first child of its first
        // child, which the test treats as the first key.
        val key = (((BoardManager.getBoard(BoardType.BOARD_INPUT) as InputBoard).view.getChildAt(0) as ViewGroup)
            .getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        assertEquals(Color.RED, key.currentTextColor)
        assertEquals(font, key.typeface)
        // A pressed key is outlined, draws the ring effect and plays the theme's sound, not the key sound set before.
        SoundPrefs.setSoundName("sound_delete")
        // A single ACTION_DOWN at (1, 1) with down time and event time 0 starts the press; no
        // ACTION_UP follows it.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val outline = shadowOf(key.background as GradientDrawable)
        // The pressed key's background outline is expected to be 3 pixels wide, and its stroke
        // colour to have alpha 48.
        assertEquals(listOf(3, 48), listOf(outline.strokeWidth, Color.alpha(outline.strokeColor)))
        // Counts drawCircle calls by drawing the key onto a Canvas subclass that overrides only
        // drawCircle, so every other kind of drawing is ignored.
        fun rings(): Int {
            var rings = 0
            key.draw(object : Canvas() {
                override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { rings++ }
            })
            return rings
        }
        assertEquals(1, rings())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the frames are played: the ring goes
        assertEquals(0, rings())
        // performClick is what plays the key sound, recorded by SoundManager as lastPlayed.
        key.performClick()
        assertEquals("sound_standard", SoundManager.getInstance().lastPlayed)
        host.stop()
    }

    @Test
    fun partSaveWithALockedBackgroundKeepsTheDefaultBackground() {
        // Opens the creator directly, with a null spec and no keyboard set up.
        val creator = Robolectric.buildActivity(CreateThemeActivity::class.java, CreateThemeActivity.newIntent(app, null)).setup().get()
        // Night has lock 2 in the catalog and points to the 20-pixel image.
        creator.pick(0, "Night")
        waitUntil { creator.vm.backgroundBitmap.value != null }
        creator.binding.tvSave.performClick()
        val part = Robolectric.buildActivity(DiyPartSaveActivity::class.java).setup().get()
        part.binding.btnAction.performClick()
        waitUntil { part.isFinishing }
        // The saved theme is found through the theme_id extra of the page that the part-save page
        // started.
        val saved = ThemeSaver.load(app, shadowOf(part).nextStartedActivity.getStringExtra("theme_id")!!)!!
        // The saved background is 1 pixel wide, not the 20-pixel Night image.
        assertEquals(1, saved.background!!.width)
    }
}
