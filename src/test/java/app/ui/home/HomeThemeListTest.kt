/*
 * Drives the app from launch to the first home page, which a local ContentServer serves from the
 * stubs/catalog folder, and checks what its rows open: the supertheme row's pack page with its
 * tabs, unlock panel and cool-font tab, the header's looping banner and detail thumbs, and the
 * text-art group's popup. Before each test, serveCatalog clears static caches, drops any privacy
 * dialog, sets ad display time to zero and points the client's server URL preference at a fresh
 * server. stop shuts the server down and restores the ad time. firstPage must run before any row
 * lookup, because it starts main and lays out the list. started captures the intent that a tap
 * launched from a given activity.
 */
package app.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.menu.KeyboardHost
import app.unlock.UnlockSheetFragment
import backend.content.ContentServer
import board.BoardManager
import boardtype.BoardType
import britenix.preview.BritenixPreviewFragment
import com.bralerix.ui.main.MainActivity
import com.bralerix.ui.themes.detail.style2.ThemeDetailStyle2Activity
import com.bralerix.ui.themes.group.ThemePackActivity
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.adpack.AdPack
import content.ContentClient
import coolfont.CoolFontViewModel
import inputboard.InputBoard
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privacy.PrivacyDialogHolder
import testkit.resetStaticCaches
import testkit.startMain
import testkit.waitUntil
import themes.ThemeTopViewHolder

/** The first home page on the shipped catalog (stubs/catalog), reached from the launcher. */
@RunWith(RobolectricTestRunner::class)
class HomeThemeListTest {
    /**
     * The application whose default preference file receives the server URL. It is also the
     * context for the keyboard and preference checks.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    private lateinit var main: Activity

    @Before
    fun serveCatalog() {
        // Cached content or a leftover privacy dialog from an earlier test could otherwise stand
        // between launch and the home page.
        resetStaticCaches()
        PrivacyDialogHolder.dialog = null
        // A zero display time lets rewarded flows finish without waiting on the looper for an ad.
        AdPack.showMillis = 0
        // The path is relative to the working directory. start returns the server itself, so its
        // url is known before any activity reads it.
        server = ContentServer(File("../stubs/catalog")).start()
        // Written to the default preference file name (package name plus "_preferences") with
        // commit rather than apply, so the value is on disk before startMain runs.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString(ContentClient.PREF_SERVER_URL, server.url).commit()
    }

    @After
    fun stop() {
        server.stop()
        // Puts showMillis back to 1000, so the zero set in serveCatalog does not carry over to
        // later tests in the same process.
        AdPack.showMillis = 1000
    }

    /**
     * Polls the shadow of from until it reports a started intent. nextStartedActivity removes the
     * intent from Robolectric's queue, so the also keeps it from the same call instead of asking a
     * second time.
     */
    private fun started(from: Activity): Intent {
        var next: Intent? = null
        waitUntil { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Launcher, splash, main screen; returns the first home page's list ("Hot"), laid out. */
    private fun firstPage(): RecyclerView {
        main = startMain().get()
        val home = (main as MainActivity).supportFragmentManager.findFragmentByTag("KeyboardHomeFragment")!!
        var page: HomeThemeListFragment? = null
        // Waits until the page fragment exists and its adapter holds all five items, so the rows
        // have data before layout.
        waitUntil {
            page = home.childFragmentManager.fragments.filterIsInstance<HomeThemeListFragment>().firstOrNull()
            page?.adapter?.itemCount == 5 // header, Galaxy, "Text art", Hearts, footer
        }
        // Measures and lays out the list at 1080x1920 here, so view holders exist for the
        // positions that row looks up.
        return (page!!.view as RecyclerView).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
    }

    /**
     * Throws a null-pointer exception when no holder is bound at that position, for example when
     * the position lies outside the laid-out area.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!

    /** Taps the supertheme page's theme and opens the pack page it asks for, with its unlock panel shown. */
    private fun openPack(): ThemePackActivity {
        // Row 1 is Galaxy. Tapping it must launch the pack page for key "galaxy", with page_name
        // combining the supertheme prefix and the page's "Hot" title.
        firstPage().row(1).itemView.performClick()
        val intent = started(main)
        assertEquals("galaxy", intent.getStringExtra(ThemePackActivity.KEY_PACK))
        assertEquals("supertheme_page_Hot", intent.getStringExtra("page_name"))
        // Robolectric only records launched intents, so the pack activity is built from the
        // captured intent. The wait makes sure the unlock_panel fragment has a view before callers
        // tap inside it.
        val pack = Robolectric.buildActivity(ThemePackActivity::class.java, intent).setup().get()
        waitUntil { pack.supportFragmentManager.findFragmentByTag("unlock_panel")?.view != null }
        return pack
    }

    @Test
    fun supertheme_page_opensThePackPage_whoseTabsAndUnlockWork() {
        val pack = openPack()
        val tabs = pack.findViewById<TabLayout>(R.id.packTabs)
        assertEquals(3, tabs.tabCount)
        // Selecting tab 1 must make the "wallpaper" fragment visible. The unlock tap that follows
        // then reveals unlockGroup.
        tabs.getTabAt(1)!!.select()
        waitUntil { pack.supportFragmentManager.findFragmentByTag("wallpaper")!!.isVisible }
        pack.findViewById<View>(R.id.flUnlock).performClick()
        waitUntil { pack.findViewById<View>(R.id.unlockGroup).visibility == View.VISIBLE }
        // The unlock is kept: opened again, the pack shows its panel and every tab unlocked.
        val again = Robolectric.buildActivity(ThemePackActivity::class.java, pack.intent).setup().get()
        // A child counts as shown only if its fragment, the fragment's view and the child with
        // that id all exist and the child is VISIBLE. A missing fragment therefore reads as false
        // instead of throwing.
        fun shown(tag: String, id: Int) = again.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<View>(id)?.visibility == View.VISIBLE
        waitUntil { shown("unlock_panel", R.id.unlockGroup) && shown("wallpaper", R.id.btnApply) }
        // The reopened page may keep none of the lock markers: not the panel's lockGroup, and not
        // the unlock button of either tab.
        assertFalse(shown("unlock_panel", R.id.lockGroup) || shown("keyboard", R.id.btnUnlock) || shown("wallpaper", R.id.btnUnlock))
        // The view model on the reopened page reports unlockState 3 after the unlock.
        assertEquals(3, ViewModelProvider(again)[CoolFontViewModel::class.java].unlockState.value)
    }

    @Test
    fun packCoolFontTab_actionRowFollowsUnlockDownloadAndApply() {
        val pack = openPack()
        // Tab 2 is the cool-font list, found under the tag "cool_font".
        pack.findViewById<TabLayout>(R.id.packTabs).getTabAt(2)!!.select()
        val fonts = pack.supportFragmentManager.findFragmentByTag("cool_font")!!.requireView() as RecyclerView
        // Re-measures and lays out the list on every call, because the row rebinds as the state
        // moves. It then returns row 3's action button, whose label steps from unlock to download
        // to apply.
        fun action(): TextView {
            fonts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            fonts.layout(0, 0, 1080, 1920)
            return fonts.row(3).itemView.findViewById(R.id.btnAction)
        }
        // Polls until the action button's text equals the string resource with the given id.
        fun label(id: Int) = waitUntil { action().text.toString() == pack.getString(id) }
        label(R.string.unlock)
        assertEquals("ⓖⓐⓛⓐⓧⓨ", (fonts.row(0).itemView as TextView).text.toString())
        action().performClick()
        label(R.string.download)
        action().performClick()
        label(R.string.action_apply_title)
        action().performClick()
        // Applying stores the pack key "galaxy" under "cool_font" in the default preferences.
        assertEquals("galaxy", PreferenceManager.getDefaultSharedPreferences(app).getString("cool_font", null))
        // The downloaded font stays ready to apply when the pack page opens again.
        val again = Robolectric.buildActivity(ThemePackActivity::class.java, pack.intent).setup().get()
        waitUntil { again.supportFragmentManager.findFragmentByTag("cool_font") != null }
        // After the download, the reopened page's view model reports unlockState 6, compared with
        // the 3 that the other test sees after an unlock alone.
        assertEquals(6, ViewModelProvider(again)[CoolFontViewModel::class.java].unlockState.value)
        // The keyboard types in the applied font: o, r, b and a comma, which the font lacks.
        val host = KeyboardHost()
        val edit = host.editor()
        // The input board's first child holds one ViewGroup per key row.
        val rows = (BoardManager.getBoard(BoardType.BOARD_INPUT) as InputBoard).view.getChildAt(0) as ViewGroup
        // Each pair is (row index, key index) into that grid, and each click types through the
        // open editor.
        listOf(0 to 8, 0 to 3, 2 to 4, 3 to 0).forEach { (row, i) -> (rows.getChildAt(row) as ViewGroup).getChildAt(i).performClick() }
        assertEquals("ⓞⓡⓑ,", edit.text.toString())
        // Stops the keyboard host so it does not outlive the test.
        host.stop()
    }

    @Test
    fun header_bannersLoop_andThumbsOpenTheirDetail() {
        val list = firstPage()
        val header = list.row(0) as ThemeTopViewHolder
        // The header's banner adapter holds two banners, and the pager starts on page 0.
        assertEquals(2, header.bannerAdapter.itemCount())
        assertEquals(0, header.binding.bannerView.viewPager.currentItem)
        // Advancing the main looper by three seconds must move the pager to page 1, so the banner
        // advances on its own within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, header.binding.bannerView.viewPager.currentItem)
        // The second thumb opens ThemeDetailStyle2Activity, with the "rainbow" item passed as a
        // parcelable under key_item.
        header.binding.previewIV2.performClick()
        val detail = started(main)
        assertEquals(ThemeDetailStyle2Activity::class.java.name, detail.component!!.className)
        assertEquals("rainbow", detail.getParcelableExtra<com.bralerix.model.app.Item>("key_item")!!.key)
    }

    @Test
    fun textArtGroup_showsItsPopup_whoseRowsUnlockAndApply() {
        // Enables the app's input method and makes it the default. The popup row then goes to
        // unlock and apply, not to keyboard setup (BritenixPreviewFragmentTest shows the setup
        // path).
        val ime = InputMethodInfo(app.packageName, "com.android.inputmethod.latin.LatinIME", "Keyboard", null)
        shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).setEnabledInputMethodInfoList(listOf(ime))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime.id)
        val list = firstPage()
        // Row 2 is the group title. Row 3 is the Hearts group, and tapping it opens the popup.
        assertEquals(main.getString(R.string.text_art), (list.row(2).itemView as TextView).text.toString())
        list.row(3).itemView.performClick()
        val page = (main as MainActivity).supportFragmentManager.findFragmentByTag("KeyboardHomeFragment")!!
            .childFragmentManager.fragments.filterIsInstance<HomeThemeListFragment>().first()
        var popup: BritenixPreviewFragment? = null
        // Waits until the popup is added under the page's child fragment manager and its list
        // holds two rows.
        waitUntil {
            popup = page.childFragmentManager.findFragmentByTag("BritenixPreviewFragment") as BritenixPreviewFragment?
            popup?.view?.findViewById<RecyclerView>(R.id.rvResList)?.adapter?.itemCount == 2
        }
        val rows = popup!!.requireView().findViewById<RecyclerView>(R.id.rvResList)
        assertEquals("Hearts", popup!!.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        // Laid out by hand at 1000x1500, so row 0 has a holder to tap.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 1500)
        rows.row(0).itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The unlock sheet is added to the activity's fragment manager, not the popup's, so it is
        // looked up through main.
        val sheet = (main as MainActivity).supportFragmentManager.findFragmentByTag("UnlockSheetFragment") as UnlockSheetFragment
        sheet.requireView().findViewById<View>(R.id.btnUnlockAd).performClick()
        // Completion is read from the popup's view model, which reaches unlockState 3 once the
        // rewarded unlock ends.
        waitUntil { popup!!.viewModel.unlockState() == 3 }
        sheet.requireView().findViewById<View>(R.id.btnApply).performClick()
        val tryout = started(main)
        assertEquals(TryoutKeyboardActivity::class.java.name, tryout.component!!.className)
        // Apply launches the tryout page with key_tryout_type 17.
        assertEquals(17, tryout.getIntExtra("key_tryout_type", 0))
    }
}
