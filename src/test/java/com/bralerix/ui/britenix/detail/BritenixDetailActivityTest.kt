/*
 * Checks BritenixDetailActivity for text-art groups served as JSON files by a local ContentServer
 * over a temporary catalog. group() writes a group file with a title, two content entries, a kb
 * group key and a lock flag. startServer writes a locked heart group before the server starts, and
 * tests add further groups later into the same folder. open() builds the page with res_key and
 * res_type through a kept ActivityController, so a test can send the live page a new intent. It
 * then waits until either a title or the status error view shows.
 */
package com.bralerix.ui.britenix.detail

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import backend.content.ContentServer
import britenix.BritenixUnlockDialogHelper
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.bralerix.ui.weiget.StatusPageView
import com.ikeyboard.theme.galaxy.rainbow.R
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testkit.waitUntil

@RunWith(RobolectricTestRunner::class)
class BritenixDetailActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    private lateinit var root: File

    @Before
    fun startServer() {
        // The server URL is stored under content_server_url in the default preferences file and
        // committed before any page is opened.
        root = tmp.newFolder("catalog")
        group("heart", lock = true)
        server = ContentServer(root).start()
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit()
            .putString("content_server_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()

    private fun group(key: String, lock: Boolean) {
        File(root, "britenix/textart").mkdirs()
        // Raw JSON string: the title is Hearts whatever the key, which is why the share test
        // expects Hearts, and content has two entries, so the list shows 2 items.
        File(root, "britenix/textart/$key.json").writeText(
            """{"key":"$key","title":"Hearts","content":["<3","(♥‿♥)"],"kbGroupKey":"kb_$key","lock":$lock}"""
        )
    }

    private fun setUpKeyboard() {
        val ime = InputMethodInfo(app.packageName, "com.android.inputmethod.latin.LatinIME", "Keyboard", null)
        shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .setEnabledInputMethodInfoList(listOf(ime))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime.id)
    }


    /**
     * Held in a field so rewardUnlocksThenDownloadLeadsToApply can call newIntent on the same live
     * activity.
     */
    private lateinit var controller: ActivityController<BritenixDetailActivity>

    private fun intent(key: String) = Intent(app, BritenixDetailActivity::class.java).putExtra("res_key", key).putExtra("res_type", 2)

    private fun open(key: String = "heart"): BritenixDetailActivity {
        controller = Robolectric.buildActivity(BritenixDetailActivity::class.java, intent(key)).setup()
        val activity = controller.get()
        // Stops waiting on either outcome, so a missing group returns with the error view up
        // rather than waiting for a title that never comes.
        waitUntil { activity.findViewById<TextView>(R.id.tvResTitle).text.isNotEmpty() || activity.statusError() }
        return activity
    }

    private fun BritenixDetailActivity.statusError() =
        findViewById<StatusPageView>(R.id.viewDetailStatus).errorView.visibility == View.VISIBLE

    private fun BritenixDetailActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun groupShowsItsTextsAndAsksForUnlock() {
        val activity = open()
        assertEquals("Hearts", activity.findViewById<TextView>(R.id.tvResTitle).text.toString())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvResList).adapter!!.itemCount)
        assertTrue(activity.shown(R.id.btnUnlock) && !activity.shown(R.id.btnApply))
    }

    @Test
    fun rewardUnlocksThenDownloadLeadsToApply() {
        setUpKeyboard()
        val activity = open()
        activity.findViewById<View>(R.id.btnUnlock).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as BritenixUnlockDialogHelper.UnlockDialog
        val buttons = arrayListOf<View>()
        // The unlock button is found in the dialog's decor view by its localized text, and single
        // insists on exactly one Button among the matching views.
        dialog.window!!.decorView.findViewsWithText(buttons, app.getString(R.string.unlock), View.FIND_VIEWS_WITH_TEXT)
        buttons.single { it is Button }.performClick()
        // 1500 ms of fake time lets the rewarded unlock complete; after it the group file is
        // downloaded into filesDir under britenix/textart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitUntil { activity.shown(R.id.btnApply) }
        assertTrue(File(app.filesDir, "britenix/textart/heart.json").isFile)
        // A new intent shows the next group as it is: the earlier unlock downloads nothing more, spacing is added once.
        group("star", lock = false)
        // star is unlocked, so it shows download and, after the same 1500 ms, still has no file in
        // filesDir; a decoration count of 1 shows the list spacing was not added again for the new
        // intent.
        controller.newIntent(intent("star"))
        waitUntil { activity.shown(R.id.btnDownload) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(activity.shown(R.id.btnDownload) && !File(app.filesDir, "britenix/textart/star.json").exists())
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvResList).itemDecorationCount)
    }

    @Test
    fun applyNeedsKeyboardSetupFirst() {
        group("star", lock = false)
        val activity = open("star")
        // Download then apply without a set-up keyboard leads to SetupKeyboardActivity with name
        // textart in extra_bundle, and the page stays open so the user can come back to it.
        activity.findViewById<View>(R.id.btnDownload).performClick()
        waitUntil { activity.shown(R.id.btnApply) }
        activity.findViewById<View>(R.id.btnApply).performClick()
        val setup = shadowOf(activity).nextStartedActivity
        assertEquals(SetupKeyboardActivity::class.java.name, setup.component!!.className)
        assertEquals("textart", setup.getBundleExtra("extra_bundle")!!.getString("name"))
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun applyOpensTheTryoutWithTheGroup() {
        setUpKeyboard()
        group("star", lock = false)
        val activity = open("star")
        activity.findViewById<View>(R.id.btnDownload).performClick()
        waitUntil { activity.shown(R.id.btnApply) }
        activity.findViewById<View>(R.id.btnApply).performClick()
        // With the keyboard set up, apply opens the tryout keyboard with key_tryout_type 17 and
        // the group's kbGroupKey, here kb_star, then finishes the page.
        val tryout = shadowOf(activity).nextStartedActivity
        assertEquals(TryoutKeyboardActivity::class.java.name, tryout.component!!.className)
        assertEquals(17, tryout.getIntExtra("key_tryout_type", 0))
        assertEquals("kb_star", tryout.getStringExtra("extra_britenix_group_key"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareSendsTheTitleAndBackCloses() {
        val activity = open()
        activity.findViewById<View>(R.id.imgShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Hearts", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        activity.findViewById<View>(R.id.imgBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun missingGroupShowsErrorAndRetryLoadsIt() {
        // moon has no file yet, so the first load ends on the error view; writing the file
        // afterwards and clicking retry loads it unlocked, with download shown.
        val activity = open("moon")
        assertTrue(activity.statusError())
        group("moon", lock = false)
        activity.findViewById<StatusPageView>(R.id.viewDetailStatus).retryButton.performClick()
        waitUntil { activity.findViewById<TextView>(R.id.tvResTitle).text.isNotEmpty() }
        assertTrue(activity.shown(R.id.btnDownload))
    }

    @Test
    fun functionUnlockAdShowsOncePerDay() {
        // The ad for the TextArt function is loaded and the main looper drained before the page
        // opens.
        admanager.AdManager.load(app, ui.FunctionUnlockAds.TextArt.oid)
        shadowOf(Looper.getMainLooper()).idle()
        open()
        // The first open stores today's day of year under ad_key_text_art; the second open finds
        // the same day and shows no new dialog, so the shown count stays 1.
        val day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR)
        assertEquals(day, prefs.SharedPrefs.getInt("ad_key_text_art", -1))
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        open()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
