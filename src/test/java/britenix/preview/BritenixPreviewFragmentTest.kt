/*
 * Shows BritenixPreviewFragment for group key "life" inside a bare AppCompatActivity. A
 * ContentServer serves a temporary catalog holding only that group's JSON: two lines of content,
 * kbGroupKey "kb_life" and lock true. The tests check the popup's title, row count and height,
 * check that a row tap asks for keyboard setup while the keyboard is not enabled, and check that
 * with it enabled a row goes through the UnlockSheetFragment's rewarded unlock, download and
 * apply, ending on the tryout page. startServer runs before each test and writes the server URL to
 * preferences, which the popup reads when it loads.
 */
package britenix.preview

import android.app.Application
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.unlock.UnlockSheetFragment
import backend.content.ContentServer
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.ui.tryout.TryoutKeyboardActivity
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
import testkit.waitUntil

@RunWith(RobolectricTestRunner::class)
class BritenixPreviewFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    private lateinit var activity: AppCompatActivity

    @Before
    fun startServer() {
        // TemporaryFolder gives each test a fresh folder and deletes it afterwards.
        val root = tmp.newFolder("catalog")
        File(root, "britenix/quote").mkdirs()
        File(root, "britenix/quote/life.json").writeText(
            """{"key":"life","title":"Life","content":["Carpe diem","Be kind"],"kbGroupKey":"kb_life","lock":true}"""
        )
        server = ContentServer(root).start()
        // Mode 0 is Context.MODE_PRIVATE. The key is the literal "content_server_url" in the
        // default preference file.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit()
            .putString("content_server_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Enables the app's input method and makes it the default. This is what a row tap checks
     * before it offers the unlock instead of setup.
     */
    private fun setUpKeyboard() {
        val ime = InputMethodInfo(app.packageName, "com.android.inputmethod.latin.LatinIME", "Keyboard", null)
        shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .setEnabledInputMethodInfoList(listOf(ime))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime.id)
    }


    private fun show(): BritenixPreviewFragment {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // show takes a fragment and adds the popup to its child fragment manager, so an empty
        // parent fragment is committed first.
        val parent = Fragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, parent).commitNow()
        BritenixPreviewFragment.show(parent, "life", 3)
        shadowOf(Looper.getMainLooper()).idle()
        val popup = parent.childFragmentManager.findFragmentByTag("BritenixPreviewFragment") as BritenixPreviewFragment
        // Waits until the view model's unlock state moves off 0 before handing the popup to the
        // test.
        waitUntil { popup.viewModel.unlockState() != 0 }
        return popup
    }

    /**
     * Lays out the list at 1000x2000 on each call, so the holder at the position exists before its
     * view is returned.
     */
    private fun BritenixPreviewFragment.row(position: Int): View {
        val list = requireView().findViewById<RecyclerView>(R.id.rvResList)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun popupShowsTheGroupOnTwoThirdsOfTheScreen() {
        val popup = show()
        assertEquals("Life", popup.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(2, popup.requireView().findViewById<RecyclerView>(R.id.rvResList).adapter!!.itemCount)
        // Integer division: a 1920-pixel-high display would give 1280.
        val height = app.resources.displayMetrics.heightPixels * 2 / 3
        assertEquals(height, popup.requireView().findViewById<View>(R.id.cvContent).layoutParams.height)
        popup.requireView().findViewById<View>(R.id.ivClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After close, the dialog is either gone or no longer showing.
        assertTrue(popup.dialog == null || !popup.dialog!!.isShowing)
    }

    @Test
    fun rowTapOpensKeyboardSetupFirst() {
        val popup = show()
        // setUpKeyboard is not called here, so the tap starts SetupKeyboardActivity instead of the
        // unlock sheet.
        popup.row(0).performClick()
        val setup = shadowOf(activity).nextStartedActivity
        assertEquals(SetupKeyboardActivity::class.java.name, setup.component!!.className)
    }

    @Test
    fun rowTapUnlocksByRewardDownloadsAndApplies() {
        setUpKeyboard()
        val popup = show()
        popup.row(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("UnlockSheetFragment") as UnlockSheetFragment
        sheet.requireView().findViewById<View>(R.id.btnUnlockAd).performClick()
        // 1.5 seconds of looper time cover the ad. The wait then covers the download that ends at
        // unlockState 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitUntil { popup.viewModel.unlockState() == 3 }
        // Unlocking stores the group JSON under filesDir, at the same relative path it has on the
        // server.
        assertTrue(File(app.filesDir, "britenix/quote/life.json").isFile)
        val apply = sheet.requireView().findViewById<View>(R.id.btnApply)
        assertEquals(View.VISIBLE, apply.visibility)
        apply.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tryout = shadowOf(activity).nextStartedActivity
        assertEquals(TryoutKeyboardActivity::class.java.name, tryout.component!!.className)
        // The tryout page gets key_tryout_type 18 and the group key taken from the JSON's
        // kbGroupKey.
        assertEquals(18, tryout.getIntExtra("key_tryout_type", 0))
        assertEquals("kb_life", tryout.getStringExtra("extra_britenix_group_key"))
    }
}
