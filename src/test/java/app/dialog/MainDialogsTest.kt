/*
 * Robolectric tests of the app's dialogs on a plain AppCompatActivity. Each dialog is shown
 * through the activity's fragment manager under a tag, the main looper is drained, and presence is
 * then checked by looking up that tag. The tests cover the app-exchange stay and apply dialogs fed
 * by a local catalog server, the redeem dialog, the exit dialog, and the self-closing
 * activation-success dialog.
 */
package app.dialog

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.pelvezo.PelveZoManager
import app.ui.home.ActivateSuccessDialog
import com.bralerix.ui.dialog.pelvezo.PelveZoApply
import com.bralerix.ui.dialog.pelvezo.PelveZoStay
import com.ikeyboard.theme.galaxy.rainbow.R
import java.time.Duration
import kotlinx.coroutines.runBlocking
import maker.WallpaperCatalog.serve
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainDialogsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * A getter, so each use reads the activity's current support fragment manager.
     */
    private val fm get() = activity.supportFragmentManager
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the dialog after idling, so its view exists and callers can chain lookups.
     */
    private fun show(dialog: DialogFragment, tag: String) = dialog.also { it.show(fm, tag); idle() }
    private fun DialogFragment.view(id: Int): View = requireView().findViewById(id)

    /** The promoted app's title fills the stay text; "Get" closes; none again until reset; the apply variant adds a line. */
    @Test
    fun appExchangeDialog() {
        // Resets the shown flag so the first load may return a dialog.
        PelveZoManager.dialogShown = false
        // Serves the promotion JSON locally; the server is stopped at the end of the test.
        val server = serve(mapOf("promotion/app_exchange.json" to """[{"packageName":"com.other","title":"Other","picUrl":"p.png"}]"""))
        val stay = show(runBlocking { PelveZoManager.loadDialog(activity, PelveZoStay.EXIT, "app_exit") }!!, "stay")
        assertEquals(activity.getString(R.string.app_exchange_title_stay, "Other"), (stay.view(R.id.tvTitle1) as TextView).text.toString())
        assertEquals(View.GONE, stay.view(R.id.tvTitle2).visibility)
        stay.view(R.id.tvGet).performClick()
        idle()
        assertNull(fm.findFragmentByTag("stay"))
        // With dialogShown now set, a second load returns null, even for the other variant.
        assertNull(runBlocking { PelveZoManager.loadDialog(activity, PelveZoApply, "apply_exit") })
        PelveZoManager.dialogShown = false
        val apply = show(runBlocking { PelveZoManager.loadDialog(activity, PelveZoApply, "apply_exit") }!!, "apply")
        assertEquals(View.VISIBLE, apply.view(R.id.tvTitle2).visibility)
        server.stop()
    }

    /** The redeem dialog stops loading and starts its ad; close dismisses; back leaves the app. */
    @Test
    fun redeemDialog() {
        val redeem = show(RedeemDialogFragment(), "redeem")
        assertEquals(View.GONE, redeem.view(R.id.loadingPB).visibility)
        // Showing the dialog registered its ad with AdManager under RedeemAd's oid.
        assertTrue(admanager.AdManager.find(ads.RedeemAd.oid) != null)
        redeem.view(R.id.closeIV).performClick()
        idle()
        assertNull(fm.findFragmentByTag("redeem"))
        show(RedeemDialogFragment(), "redeem").requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    /** "no" on the exit dialog only closes it, "ok" finishes the app. */
    @Test
    fun exitDialog() {
        show(ExitAppDialogFragment(), "exit").view(R.id.noTV).performClick()
        idle()
        assertNull(fm.findFragmentByTag("exit"))
        assertFalse(activity.isFinishing)
        // No idle is needed, because finishing is checked right after the click.
        show(ExitAppDialogFragment(), "exit").view(R.id.okTV).performClick()
        assertTrue(activity.isFinishing)
    }

    /** The activation-success dialog closes itself after 2.5 s. */
    @Test
    fun activateSuccessDialogClosesItself() {
        show(ActivateSuccessDialog(), "ok")
        // At 2.4 s the dialog is still attached; 200 ms more passes the 2.5 s mark and it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
        assertTrue(fm.findFragmentByTag("ok") != null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertNull(fm.findFragmentByTag("ok"))
    }
}
